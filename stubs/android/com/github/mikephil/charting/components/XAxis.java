// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

/** The x axis: one label per x index. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;
    private int labelsToSkip = -1;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    /** Free space between two labels, in characters; used to skip labels when they do not fit. */
    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
        this.spaceBetweenLabels = spaceBetweenLabels;
    }

    /** -1 while labels are skipped as space demands. */
    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    /** Draws every (n+1)-th label; 0 draws them all. */
    public void setLabelsToSkip(int labelsToSkip) {
        this.labelsToSkip = labelsToSkip;
    }
}
