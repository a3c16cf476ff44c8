/* Stand-in for MPAndroidChart's DataSet: entries under a label. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class DataSet {
    private final ArrayList<Entry> yVals;
    private final String label;

    public DataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public ArrayList<Entry> getYVals() { return yVals; }
}
