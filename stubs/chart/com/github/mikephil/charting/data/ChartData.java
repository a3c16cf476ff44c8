/* Stand-in for MPAndroidChart's ChartData: the x labels and one data set. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class ChartData {
    private final ArrayList<String> xVals;
    private final DataSet dataSet;

    public ChartData(ArrayList<String> xVals, DataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public ArrayList<String> getXVals() { return xVals; }
    public DataSet getDataSet() { return dataSet; }
}
