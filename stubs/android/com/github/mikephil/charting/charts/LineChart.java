// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Line chart: x labels along one edge, value labels on the enabled y axes, the data set's points
 * as circles joined by lines, each point's formatted value above it, all scaled into the view.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    /**
     * Empty here, so no description is drawn by default; the library starts with the text
     * "Description" and draws it at the bottom right.
     */
    private String description = "";
    private boolean touchEnabled = true;
    private float offLeft, offTop, offRight, offBottom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The stub has no gestures: with touch enabled an event only reaches View's default
        // handling, whereas the library's chart drags, zooms and highlights values on touch.
        return touchEnabled && super.onTouchEvent(event);
    }

    /** Extra space in dp around the drawing area. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offLeft = left;
        offTop = top;
        offRight = right;
        offBottom = bottom;
        invalidate();
    }

    /** Lowest x shown: the x axis minimum if set, else the lowest x index of the data, else 0. */
    public float getXChartMin() {
        if (!Float.isNaN(xAxis.getAxisMinValue())) return xAxis.getAxisMinValue();
        float min = 0;
        if (data != null) {
            List<Entry> entries = data.getDataSet().getYVals();
            for (int i = 0; i < entries.size(); i++) {
                if (i == 0 || entries.get(i).getXIndex() < min) min = entries.get(i).getXIndex();
            }
        }
        return min;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    private String fmt(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the stub draws nothing; the library draws its "No chart data available."
        // text instead.
        if (data == null) return;
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> xVals = data.getXVals();
        float d = density;
        float axisText = 10 * d;

        // Value range; the top is rounded up to a whole number of label steps.
        float yMin = axisLeft.getAxisMinValue(), yMax = Float.NaN;
        boolean minSet = !Float.isNaN(yMin);
        for (Entry e : entries) {
            if (!minSet && (Float.isNaN(yMin) || e.getVal() < yMin)) yMin = e.getVal();
            if (Float.isNaN(yMax) || e.getVal() > yMax) yMax = e.getVal();
        }
        if (Float.isNaN(yMin)) yMin = 0;
        if (Float.isNaN(yMax) || yMax <= yMin) yMax = yMin + 1;
        // The stub always splits the range into about five steps and leaves no room beyond the
        // data, while the library chooses its own label count and by default adds 10 percent space
        // above and below the data.
        float step = (yMax - yMin) / 5;
        float gran = axisLeft.getGranularity();
        if (gran > 0) step = (float) Math.ceil(Math.max(step, gran) / gran) * gran;
        int steps = (int) Math.ceil((yMax - yMin) / step);
        yMax = yMin + steps * step;

        // Drawing area: view minus padding, offsets, axis labels, legend and room for the values.
        paint.setTextSize(axisText);
        float yLabelW = 0;
        for (int i = 0; i <= steps; i++) yLabelW = Math.max(yLabelW, paint.measureText(fmt(yMin + i * step)));
        yLabelW += 4 * d;
        float textH = paint.getFontSpacing();
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabelH = xAxis.isEnabled() ? textH + 4 * d : 0;
        float legendH = legend.isEnabled() ? textH + 4 * d : 0;
        float valueH = data.getValueTextSize() * d + set.getCircleRadius() * d + 4 * d;
        RectF c = viewPortHandler.content;
        c.set(getPaddingLeft() + offLeft * d + (axisLeft.isEnabled() ? yLabelW : 0) + 2 * d,
                getPaddingTop() + offTop * d + valueH + (xBottom ? 0 : xLabelH),
                getWidth() - getPaddingRight() - offRight * d - (axisRight.isEnabled() ? yLabelW : 0) - 2 * d,
                getHeight() - getPaddingBottom() - offBottom * d - legendH - (xBottom ? xLabelH : 0));
        if (c.width() <= 0 || c.height() <= 0) return;

        float xMin = getXChartMin(), xMax = xVals.size() - 1;
        for (Entry e : entries) xMax = Math.max(xMax, e.getXIndex());
        if (xMax <= xMin) xMax = xMin + 1;

        // Y axes: labels, axis line, grid lines.
        paint.setStrokeWidth(d);
        YAxis[] axes = {axisLeft, axisRight};
        for (int a = 0; a < 2; a++) {
            YAxis axis = axes[a];
            if (!axis.isEnabled()) continue;
            float lineX = a == 0 ? c.left : c.right;
            paint.setColor(Color.GRAY);
            canvas.drawLine(lineX, c.top, lineX, c.bottom, paint);
            for (int i = 0; i <= steps; i++) {
                float v = yMin + i * step;
                float y = c.bottom - (v - yMin) / (yMax - yMin) * c.height();
                if (axis.isDrawGridLines()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(c.left, y, c.right, y, paint);
                }
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(a == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(fmt(v), a == 0 ? lineX - 2 * d : lineX + 2 * d, y + textH / 3, paint);
            }
        }

        // X axis: a label every (skip + 1) indexes, grid lines at the labelled indexes.
        if (xAxis.isEnabled()) {
            float edge = xBottom ? c.bottom : c.top;
            paint.setColor(Color.GRAY);
            canvas.drawLine(c.left, edge, c.right, edge, paint);
            int skip = xAxis.getLabelsToSkip();
            if (skip < 0) {
                float widest = 0;
                for (String s : xVals) widest = Math.max(widest, paint.measureText(s));
                float need = widest + xAxis.getSpaceBetweenLabels() * paint.measureText("h");
                skip = Math.max(0, (int) Math.ceil(need / (c.width() / (xMax - xMin))) - 1);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xVals.size(); i += skip + 1) {
                float x = c.left + (i - xMin) / (xMax - xMin) * c.width();
                if (xAxis.isDrawGridLines()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, c.top, x, c.bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                float half = paint.measureText(xVals.get(i)) / 2;
                canvas.drawText(xVals.get(i), Math.max(half, Math.min(getWidth() - half, x)),
                        xBottom ? edge + 2 * d + textH : edge - 4 * d - valueH, paint);
            }
        }

        // The line, its circles and the value texts.
        float r = set.getCircleRadius() * d;
        Path path = new Path();
        float[] xs = new float[entries.size()], ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            xs[i] = c.left + (e.getXIndex() - xMin) / (xMax - xMin) * c.width();
            ys[i] = c.bottom - (e.getVal() - yMin) / (yMax - yMin) * c.height();
            if (i == 0) path.moveTo(xs[i], ys[i]);
            else path.lineTo(xs[i], ys[i]);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(data.getValueTextSize() * d);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], r, paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], r / 2, paint);
            }
            Entry e = entries.get(i);
            String text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(e.getVal(), e, 0, viewPortHandler)
                    : fmt(e.getVal());
            paint.setColor(set.getValueTextColor());
            // Kept inside the view when the point sits at an edge.
            float half = paint.measureText(text) / 2;
            canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, xs[i])), ys[i] - r - 3 * d, paint);
        }

        // Legend (colour box and label) at the bottom left, description at the bottom right.
        paint.setTextSize(axisText);
        float base = getHeight() - getPaddingBottom() - offBottom * d - 2 * d;
        if (legend.isEnabled()) {
            float box = textH / 2;
            paint.setColor(set.getColor());
            canvas.drawRect(c.left, base - box - textH / 4, c.left + box, base - textH / 4, paint);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), c.left + box + 4 * d, base, paint);
        }
        if (description != null && description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - offRight * d - 2 * d, base, paint);
        }
    }
}
