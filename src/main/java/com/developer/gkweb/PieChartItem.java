/*
 * Turns one set of chart data into a pie-chart row for a list of chart items, showing a total in
 * the centre and a date label beneath. The constructor builds the colour template and typeface
 * once per item. getView reuses a recycled row through a ViewHolder stored as the view's tag. On
 * every call it restyles the chart and binds the data, the date text and a fixed set of legend
 * labels before redrawing.
 */
package com.developer.gkweb;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.developer.gkweb.utility.ChartItem;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;

public class PieChartItem extends ChartItem {

    private Typeface mTf;
    private ColorTemplate mCt;
    /**
     * Looked up again on every getView call, so it always points at the date label of the row most
     * recently bound.
     */
    TextView tvDate ;
    int  total;
    private String dateVal;

    public PieChartItem(ChartData cd, Context c,String date,int total) {
        super(cd);
        this.total = total;
        this.dateVal=date;
        // The library's VORDIPLOM palette is resolved against the given Context once here, and
        // every row this item binds shares it.
        mCt = new ColorTemplate();
        mCt.addDataSetColors(ColorTemplate.VORDIPLOM_COLORS, c);
        // Loaded from the app's assets once per item and reused for both the slice values and the
        // centre text.
        mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so the layout is inflated and the
        // holder is stored as its tag. Otherwise the tag from an earlier inflation supplies the
        // chart without another lookup.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(
                    R.layout.list_item_piechart, null);
            holder.chart = (PieChart) convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The date view sits outside the holder, so it is searched by id on both the new and the
        // recycled path.
        tvDate = (TextView)convertView.findViewById(R.id.ChartDate);

        // apply styling
        holder.chart.setColorTemplate(mCt);
        holder.chart.setValueTypeface(mTf);
        holder.chart.setDescription("");
        holder.chart.setHoleRadius(55f);
        holder.chart.setTransparentCircleRadius(65f);
        // The centre text carries the total passed to the constructor, e.g. a total of 12 ends the
        // text with "12".
        holder.chart.setCenterText("Toal Message(s): "+ total );
        holder.chart.setCenterTextTypeface(mTf);
        holder.chart.setCenterTextSize(12f);
        holder.chart.setDrawXValues(true);
        holder.chart.setUsePercentValues(false);
        holder.chart.setDrawYValues(true);
        holder.chart.setSliceSpace(10f);
        
       
        tvDate.setText("Date: "+dateVal);

        // set data
        holder.chart.setData(mChartData);

        //set legend
        Legend l = holder.chart.getLegend();
        // The labels are applied by position, so their order has to follow the order of the slices
        // in mChartData.
        String[] legendLabel ={"Dlvrd","Dnd","Subtd","Rej","Undlvrd","Othr"};
        l.setLegendLabels(legendLabel);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        // do not forget to refresh the chart
        holder.chart.invalidate();

        return convertView;
    }

    /**
     * Caches only the chart view of an inflated row.
     */
    private static class ViewHolder {
        PieChart chart;
    }
}
