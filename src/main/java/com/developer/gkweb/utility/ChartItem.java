package com.developer.gkweb.utility;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/** A row of the chart list: holds the data its chart shows. */
public abstract class ChartItem {

	protected ChartData mChartData;

	public ChartItem(ChartData cd) {
		this.mChartData = cd;
	}

	public abstract int getItemType();

	public abstract View getView(int position, View convertView, Context c);
}
