/*
 * The Runnable next reposts itself every INTERVAL, advancing the index into texts and sliding the
 * new title in; it runs from attach until detach. setData only swaps the titles and resets the
 * index, so the running loop picks up the new list on its next tick.
 */
package com.torbero.supplier.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.torbero.supplier.bean.GetNotiMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line notification ticker: shows one notification title at a time and, while attached,
 * slides in the next one every few seconds, starting over after the last.
 */
public class AdvertView extends TextView {
    /**
     * Milliseconds between titles.
     */
    private static final int INTERVAL = 3000;
    private final List<String> texts = new ArrayList<>();
    /**
     * Position in texts of the title on screen.
     */
    private int index;
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With zero or one title there is nothing to rotate, but the loop keeps running so
            // titles set later still rotate.
            if (texts.size() > 1) {
                // Wraps around: with 3 titles, index 2 becomes 0.
                index = (index + 1) % texts.size();
                setText(texts.get(index));
                // Moves from one view height below down to its place, so the new title slides up.
                Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                slide.setDuration(300);
                startAnimation(slide);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AdvertView(Context context) {
        this(context, null);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(13);
        setTextColor(0xff666666);
    }

    /** Replaces the notifications and shows the first one. */
    public void setData(List<GetNotiMessageBean.Row> rows) {
        texts.clear();
        for (GetNotiMessageBean.Row row : rows) {
            texts.add(row.getTitle());
        }
        // The next tick then shows the second title.
        index = 0;
        setText(texts.isEmpty() ? "" : texts.get(0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the rotation each time the view is attached.
        handler.postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so nothing runs on a detached view.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
