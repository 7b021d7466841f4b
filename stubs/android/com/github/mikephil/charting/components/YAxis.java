// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

/** A value axis (left or right of the chart). */
public class YAxis extends AxisBase {
}
