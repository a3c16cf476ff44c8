/*
 * Stand-in for MPAndroidChart's PieChart (not served by Maven Central): a plain
 * View that keeps the data, legend and centre text it is given and draws, as
 * plain text, the centre text and one line per slice. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;

public class PieChart extends View {
    private ChartData data;
    private String centerText;
    private final Legend legend = new Legend();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ChartData data) { this.data = data; }
    public ChartData getData() { return data; }
    public void setCenterText(String text) { centerText = text; }
    public String getCenterText() { return centerText; }
    public Legend getLegend() { return legend; }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        float y = paint.getFontSpacing();
        if (centerText != null) canvas.drawText(centerText, getPaddingLeft(), y, paint);
        if (data != null)
            for (Entry e : data.getDataSet().getYVals())
                canvas.drawText(data.getXVals().get(e.getXIndex()) + ": " + Math.round(e.getVal()),
                        getPaddingLeft(), y += paint.getFontSpacing(), paint);
    }

    /**
     * These setters ignore their argument here, whereas MPAndroidChart's PieChart applies the
     * colours, typefaces, description, hole and circle radii, value drawing and slice spacing.
     */
    public void setColorTemplate(ColorTemplate ct) { }
    public void setValueTypeface(Typeface tf) { }
    public void setDescription(String desc) { }
    public void setHoleRadius(float percent) { }
    public void setTransparentCircleRadius(float percent) { }
    public void setCenterTextTypeface(Typeface tf) { }
    public void setCenterTextSize(float size) { }
    public void setDrawXValues(boolean enabled) { }
    public void setUsePercentValues(boolean enabled) { }
    public void setDrawYValues(boolean enabled) { }
    public void setSliceSpace(float degrees) { }
}
