/* Stand-in for MPAndroidChart's ColorTemplate: keeps the colours it is given. */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

public class ColorTemplate {
    /**
     * Six colours here, unlike the library's five pastel VORDIPLOM shades.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(76, 175, 80), Color.rgb(255, 193, 7), Color.rgb(33, 150, 243),
            Color.rgb(244, 67, 54), Color.rgb(156, 39, 176), Color.rgb(158, 158, 158) };

    private final ArrayList<int[]> dataSetColors = new ArrayList<int[]>();

    public void addDataSetColors(int[] colors, Context c) {
        dataSetColors.add(colors);
    }
}
