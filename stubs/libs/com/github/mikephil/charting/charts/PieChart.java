// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (MPAndroidChart is not
// served here): a View that keeps the data and settings it is given, draws the slices plainly (solid
// arcs in the data set's colours, each with its value, the hole and the centre text) and reports a
// touched slice to the OnChartValueSelectedListener (a touch outside the ring: nothing selected).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import java.util.List;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws its one data set as a plain pie and maps a tap's angle back to a slice; the legend,
 * description, slice spacing and selection shift are kept or ignored but never drawn, unlike
 * MPAndroidChart, which renders them and pulls a tapped slice out.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private boolean rotationEnabled;
    private float holeRadius;
    private int transparentCircleAlpha;
    private CharSequence centerText;
    private int centerTextColor;
    private float centerTextSize;
    private boolean drawEntryLabels;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Kept but never read: the chart cannot be spun by dragging, as MPAndroidChart's can when
     * rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /**
     * Kept but never read: no translucent ring is drawn around the hole, unlike MPAndroidChart.
     */
    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    /**
     * Kept but never read: the centre text is drawn at radius / 8, the value text size, not at
     * this size.
     */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /** Nothing is drawn, so there is nothing to animate. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    private List<PieEntry> entries() {
        return data == null || data.getDataSet() == null ? null : data.getDataSet().getEntries();
    }

    private float total(List<PieEntry> entries) {
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getY();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        if (entries == null || entries.isEmpty() || radius <= 0 || total(entries) <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, total = total(entries);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(radius / 8f);
        text.setColor(data.getDataSet().getValueTextColor() == 0 ? Color.WHITE : data.getDataSet().getValueTextColor());
        List<Integer> colors = data.getDataSet().getColors();
        float start = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getY() / total;
            slice.setColor(colors == null || colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, slice);
            double mid = Math.toRadians(start + sweep / 2f);
            float r = radius * (1 + holeRadius / 100f) / 2f;
            float x = cx + (float) Math.cos(mid) * r, y = cy + (float) Math.sin(mid) * r;
            canvas.drawText(label(entries.get(i).getY()), x, y, text);
            if (drawEntryLabels && entries.get(i).getLabel() != null) {
                canvas.drawText(entries.get(i).getLabel(), x, y + text.getTextSize() * 1.2f, text);
            }
            start += sweep;
        }
        if (holeRadius > 0) {
            slice.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slice);
        }
        if (centerText != null) {
            text.setColor(centerTextColor);
            String[] lines = centerText.toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], cx, cy + (i - (lines.length - 1) / 2f) * text.getTextSize() * 1.2f, text);
            }
        }
    }

    private static String label(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** A tap on a slice selects it; a tap outside the ring (or in the hole) selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        List<PieEntry> entries = entries();
        if (selectionListener == null || entries == null || entries.isEmpty()) {
            return true;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > radius || distance < radius * holeRadius / 100f) {
            selectionListener.onNothingSelected();
            return true;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float total = total(entries), start = 0;
        for (PieEntry e : entries) {
            float sweep = 360f * e.getY() / total;
            if (angle < start + sweep) {
                // The Highlight is always empty here, while MPAndroidChart's carries the selected
                // entry's x and data set index.
                selectionListener.onValueSelected(e, new Highlight());
                return true;
            }
            start += sweep;
        }
        selectionListener.onValueSelected(entries.get(entries.size() - 1), new Highlight());
        return true;
    }
}
