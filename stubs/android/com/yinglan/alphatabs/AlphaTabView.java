// Stand-in for com.yinglan.alphatabs.AlphaTabView (not served by any registry here): only what this app uses.
// A tab label (android:text) whose colour shows the selected state; icons and alpha fading are left out.
package com.yinglan.alphatabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AlphaTabView extends TextView {
    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#FF4081"), Color.GRAY}));
    }
}
