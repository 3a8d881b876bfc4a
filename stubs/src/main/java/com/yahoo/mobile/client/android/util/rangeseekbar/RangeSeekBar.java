// Stand-in for the RangeSeekBar library (built from its own XML resources; the app used a copy with
// setMinLable/setMaxLabel added): a two-thumb bar drawn in code. It holds the range and the selected
// values and tells its listener whenever a selected value is set, by code or by a touch.
package com.yahoo.mobile.client.android.util.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private T absoluteMinValue;
    private T absoluteMaxValue;
    private T selectedMinValue;
    private T selectedMaxValue;
    private String minLabel = "";
    private String maxLabel = "";
    private OnRangeSeekBarChangeListener<T> listener;
    private boolean touchingMinThumb;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        paint.setTextSize(12 * density);
        setMinimumHeight((int) (48 * density));
        setRangeValues((T) Integer.valueOf(0), (T) Integer.valueOf(100));
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        selectedMinValue = minValue;
        selectedMaxValue = maxValue;
        invalidate();
    }

    /** Sets the lower thumb, kept between the range's minimum and the upper thumb. */
    public void setSelectedMinValue(T value) {
        selectedMinValue = clamp(value, absoluteMinValue, selectedMaxValue);
        // Unlike the library, this stub also tells the listener when the value is set from code;
        // the library's setters only redraw.
        valuesChanged();
    }

    /** Sets the upper thumb, kept between the lower thumb and the range's maximum. */
    public void setSelectedMaxValue(T value) {
        selectedMaxValue = clamp(value, selectedMinValue, absoluteMaxValue);
        valuesChanged();
    }

    public T getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setMinLable(String label) {
        minLabel = label;
        invalidate();
    }

    public void setMaxLabel(String label) {
        maxLabel = label;
        invalidate();
    }

    /** A touch moves the nearer thumb; the value is set when the finger lifts. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is chosen even when the touch lands far from both, whereas the
                // library reacts only to a touch on a thumb and moves it during the drag.
                touchingMinThumb = Math.abs(event.getX() - xOf(selectedMinValue))
                        <= Math.abs(event.getX() - xOf(selectedMaxValue));
                return true;
            case MotionEvent.ACTION_UP:
                T value = valueAt(event.getX());
                if (touchingMinThumb) {
                    setSelectedMinValue(value);
                } else {
                    setSelectedMaxValue(value);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, y - 2, getWidth() - thumbRadius, y + 2, paint);
        float minX = xOf(selectedMinValue);
        float maxX = xOf(selectedMaxValue);
        paint.setColor(Color.rgb(51, 181, 229));
        canvas.drawRect(minX, y - 2, maxX, y + 2, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
        paint.setColor(Color.DKGRAY);
        float textY = y + thumbRadius + paint.getTextSize();
        canvas.drawText(minLabel, 0, textY, paint);
        canvas.drawText(maxLabel, getWidth() - paint.measureText(maxLabel), textY, paint);
    }

    private void valuesChanged() {
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }

    private T clamp(T value, T low, T high) {
        double v = value.doubleValue();
        if (v < low.doubleValue()) {
            return low;
        }
        return v > high.doubleValue() ? high : value;
    }

    private float xOf(T value) {
        double span = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        double fraction = span == 0 ? 0 : (value.doubleValue() - absoluteMinValue.doubleValue()) / span;
        return (float) (thumbRadius + fraction * (getWidth() - 2 * thumbRadius));
    }

    @SuppressWarnings("unchecked")
    private T valueAt(float x) {
        float width = getWidth() - 2 * thumbRadius;
        double fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
        double value = absoluteMinValue.doubleValue()
                + fraction * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }
}
