package com.torbero.supplier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download button drawn as a rounded progress bar with a text on it: "下载" before anything is
 * loaded, "xx%" while loading, "继续" when stopped and "下载完成" once finished. The part already
 * loaded is filled, and the text over it turns white.
 */
public class FlikerProgressBar extends View {
    private static final int COLOR = Color.rgb(0x4b, 0xc0, 0x02);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private boolean stop;
    private boolean finish;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Progress in percent, 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStop(boolean stop) {
        this.stop = stop;
        invalidate();
    }

    /** Shows the bar full with the finished text. */
    public void finishLoad() {
        finish = true;
        progress = 100;
        stop = false;
        invalidate();
    }

    /** Back to the empty bar that offers "下载". */
    public void reset() {
        finish = false;
        progress = 0;
        stop = false;
        invalidate();
    }

    private String getText() {
        if (finish) {
            return "下载完成";
        } else if (stop) {
            return "继续";
        } else if (progress > 0) {
            return progress + "%";
        }
        return "下载";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density;
        float radius = getHeight() / 2f;
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        String text = getText();
        float textY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, textY, paint);
        // The loaded part: filled bar, and the text drawn again in white inside it.
        float right = getWidth() * Math.max(0, Math.min(progress, 100)) / 100f;
        canvas.save();
        canvas.clipRect(0, 0, right, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, getWidth() / 2f, textY, paint);
        canvas.restore();
    }
}
