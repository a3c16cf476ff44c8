/* Stand-in for MPAndroidChart's Legend: keeps its labels and position. */
package com.github.mikephil.charting.utils;

public class Legend {
    public enum LegendPosition { BELOW_CHART_LEFT }

    private String[] legendLabels;
    private LegendPosition position;

    public void setLegendLabels(String[] labels) { legendLabels = labels; }
    public String[] getLegendLabels() { return legendLabels; }
    public void setPosition(LegendPosition pos) { position = pos; }
}
