package com.torbero.supplier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that measures all of its rows, so it can sit inside a ScrollView without a
 * scroll area of its own.
 */
public class NestedExpandListView extends ExpandableListView {

    public NestedExpandListView(Context context) {
        super(context);
    }

    public NestedExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
