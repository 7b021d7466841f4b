// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Settings shared by both axes. */
public abstract class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int textColor = Color.BLACK;
    private float axisMinValue = Float.NaN;
    private float granularity;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** NaN while no minimum was set (the data then decides). */
    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMinValue(float axisMinValue) {
        this.axisMinValue = axisMinValue;
    }

    public float getGranularity() {
        return granularity;
    }

    /** Smallest step between two labels; 0 means any step. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
