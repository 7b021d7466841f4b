// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

/** The legend (colour box plus data set label) under the chart. */
public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
