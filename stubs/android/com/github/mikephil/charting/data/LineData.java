// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels (one per x index) and the data set drawn over them. */
public class LineData {
    private final List<String> xVals;
    private final LineDataSet dataSet;
    private float valueTextSize = 9f;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** Size in dp of the value texts drawn above the points. */
    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }
}
