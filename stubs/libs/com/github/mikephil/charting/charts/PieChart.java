// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (MPAndroidChart is not
// served here): a View that keeps the data and settings it is given, draws the slices plainly (solid
// arcs in the data set's colours, each with its value as a label, the hole and the centre text) and
// reports a touched slice to the OnChartValueSelectedListener.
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
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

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

    public void setData(PieData data) {
        this.data = data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public PieData getData() {
        return data;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** The chart is drawn whole at once; there is no animation. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    private float total() {
        float sum = 0;
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getY();
        }
        return sum;
    }

    private RectF circle() {
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || total() <= 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        RectF oval = circle();
        float radius = oval.width() / 2f;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(radius / 8f);
        float start = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * set.getEntryForIndex(i).getY() / total();
            fill.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, fill);
            double mid = Math.toRadians(start + sweep / 2f);
            text.setColor(set.getValueTextColor() == 0 ? Color.WHITE : set.getValueTextColor());
            canvas.drawText(String.valueOf(Math.round(set.getEntryForIndex(i).getY())),
                    oval.centerX() + (float) Math.cos(mid) * radius * 0.7f,
                    oval.centerY() + (float) Math.sin(mid) * radius * 0.7f, text);
            start += sweep;
        }
        fill.setColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), radius * holeRadius / 100f, fill);
        if (centerText != null) {
            text.setColor(centerTextColor);
            String[] lines = centerText.toString().split("\n");
            for (int l = 0; l < lines.length; l++) {
                canvas.drawText(lines[l], oval.centerX(),
                        oval.centerY() + (l - (lines.length - 1) / 2f) * text.getTextSize() * 1.2f, text);
            }
        }
    }

    /** A tap on a slice selects it: the listener gets that slice's entry. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || data == null || selectionListener == null || total() <= 0) {
            return true;
        }
        RectF oval = circle();
        float dx = event.getX() - oval.centerX();
        float dy = event.getY() - oval.centerY();
        if (Math.hypot(dx, dy) > oval.width() / 2f) {
            selectionListener.onNothingSelected();
            return true;
        }
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 720f - 270f) % 360f);
        PieDataSet set = data.getDataSet();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * set.getEntryForIndex(i).getY() / total();
            if (angle >= start && angle < start + sweep) {
                selectionListener.onValueSelected(set.getEntryForIndex(i), new Highlight());
                return true;
            }
            start += sweep;
        }
        return true;
    }
}
