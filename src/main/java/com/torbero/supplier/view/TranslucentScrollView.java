/*
 * Forwards each scroll position change, after the ScrollView's own handling, to one optional
 * listener.
 */
package com.torbero.supplier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a listener (the home screen fades its toolbar in
 * with it).
 */
public class TranslucentScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
         * previous ones.
         */
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener listener;

    public TranslucentScrollView(Context context) {
        super(context);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the ScrollView's own state is updated before the listener sees it.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, changes are just ignored.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
