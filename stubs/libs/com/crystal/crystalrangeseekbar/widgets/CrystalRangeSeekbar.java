// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar (crystalrangeseekbar, not
// served by any registry): a plain View with a range [min, max] and two thumbs the user drags; it keeps
// the selected values and reports them to its listener. Only the members the app calls are here.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * Keeps a float range and two thumbs, snaps touches to values and reports the selection as rounded
 * whole numbers; unlike the library's widget, it draws only a grey track, a coloured band and two
 * circles, with no configurable bar or thumb styles.
 */
public class CrystalRangeSeekbar extends View {

    private float minValue = 0f;
    private float maxValue = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private float maxStartValue = Float.NaN;
    private OnRangeSeekbarChangeListener listener;
    private boolean draggingMin;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to View: unlike the library, which reads its own XML attributes
     * such as range and colours, this stub takes its range only from the setters followed by
     * apply().
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(0, 121, 107));
        thumbPaint.setColor(Color.rgb(0, 77, 64));
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    /** Applies the range and start values set before it, then reports the selection. */
    public void apply() {
        if (maxValue < minValue) {
            float t = minValue;
            minValue = maxValue;
            maxValue = t;
        }
        selectedMin = minValue;
        selectedMax = clamp(Float.isNaN(maxStartValue) ? maxValue : maxStartValue);
        if (selectedMax < selectedMin) {
            selectedMax = selectedMin;
        }
        notifyListener();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private Number selectedMinNumber() {
        return Math.round(selectedMin);
    }

    private Number selectedMaxNumber() {
        return Math.round(selectedMax);
    }

    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.valueChanged(selectedMinNumber(), selectedMaxNumber());
        }
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float valueToX(float v) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        float span = maxValue - minValue;
        return r + (span == 0 ? 0 : (v - minValue) / span * width);
    }

    private float xToValue(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        if (width <= 0) {
            return minValue;
        }
        return clamp(minValue + (x - r) / width * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        trackPaint.setStrokeWidth(r / 2);
        rangePaint.setStrokeWidth(r / 2);
        canvas.drawLine(r, cy, getWidth() - r, cy, trackPaint);
        float x1 = valueToX(selectedMin);
        float x2 = valueToX(selectedMax);
        canvas.drawLine(x1, cy, x2, cy, rangePaint);
        canvas.drawCircle(x1, cy, r, thumbPaint);
        canvas.drawCircle(x2, cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = xToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb moves to the touch point at once
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                notifyListener();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
