// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's drawing area (the part inside axis labels and offsets), in pixels. */
public class ViewPortHandler {
    public final RectF content = new RectF();
}
