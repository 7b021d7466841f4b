// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

/** One point: a value at an x index (the index into the chart's x labels). */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
