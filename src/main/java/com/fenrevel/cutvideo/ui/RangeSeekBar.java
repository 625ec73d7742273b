/*
 * Draws and drives a two-thumb range picker. The selection lives as two doubles in 0..1. Setters
 * from code and drags from touch both pass through the same clamping setters, which keep 0 <= min
 * <= max <= 1, and the getters map back to T by linear interpolation between the absolute bounds.
 * Screen positions are inset by half a thumb on each side, so a thumb at 0 or 1 is drawn fully
 * inside the view. A touch picks a thumb on ACTION_DOWN and keeps it until UP or CANCEL.
 */
package com.fenrevel.cutvideo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevel.cutvideo.R;

/**
 * Two thumbs on a track that select a range between the absolute minimum and maximum the bar was
 * built with. A touch moves the nearer thumb, the minimum never passes the maximum and both stay
 * inside the bounds; the listener hears when a thumb is let go. Values are kept normalized to 0..1
 * and converted back to T on request.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Kept as T only to decide which boxed type normalizedToValue returns.
     */
    private final T absoluteMinValue;
    /**
     * The bounds are stored as doubles, so all arithmetic happens in one type whatever T is.
     */
    private final double absoluteMinValuePrim, absoluteMaxValuePrim;
    private final Bitmap thumbImage, thumbPressedImage;
    /**
     * Half the unpressed thumb's size, used both as the track's inset and to centre each thumb
     * bitmap on its position.
     */
    private final float thumbHalfWidth, thumbHalfHeight, lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A new bar starts with the full range selected.
     */
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    /**
     * Holds the thumb the current gesture drags. It is null between gestures, and onDraw uses it
     * to pick the pressed image.
     */
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener<T> listener;

    private enum Thumb {MIN, MAX}

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * The absolute maximum is kept only as a double, so the returned boxed type comes from the
     * minimum's class.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb);
        thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_new);
        thumbHalfWidth = 0.5f * thumbImage.getWidth();
        thumbHalfHeight = 0.5f * thumbImage.getHeight();
        // Track thickness of 4 dp, converted to pixels.
        lineHeight = 4 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Values outside the bounds or past the other thumb are clamped. With max at 0.3, setting min
     * to a value that normalizes to 0.5 gives 0.3, so set max first when widening both.
     */
    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb is chosen once per gesture, and the first tracking call jumps it
                // straight to the touch point.
                pressedThumb = nearerThumb(event.getX());
                setPressed(true);
                trackTouchEvent(event);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The listener hears once per drag, when the thumb is let go: the trimmer compares
                // the new values with the last ones to know which thumb moved.
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                // Cleared after the listener call, so onDraw returns to the normal thumb image.
                pressedThumb = null;
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the values it reached but does not notify the
                // listener.
                pressedThumb = null;
                setPressed(false);
                break;
        }
        // Redraws after every event, so the pressed image and the position follow the finger.
        invalidate();
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    /**
     * The thumb nearer to x; when both sit on one spot, the one on the side that x lies.
     */
    private Thumb nearerThumb(float x) {
        float minScreen = normalizedToScreen(normalizedMinValue);
        float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
        float minDistance = Math.abs(x - minScreen);
        // With both thumbs at 100 px, x=90 gives MIN and x=110 gives MAX, so a drag can pull
        // either thumb out of the overlap.
        if (minDistance == maxDistance) {
            return x < minScreen ? Thumb.MIN : Thumb.MAX;
        }
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    private void trackTouchEvent(MotionEvent event) {
        if (pressedThumb == Thumb.MIN) {
            setNormalizedMinValue(screenToNormalized(event.getX()));
        } else {
            setNormalizedMaxValue(screenToNormalized(event.getX()));
        }
    }

    private void setNormalizedMinValue(double value) {
        // Clamped against the maximum first, then into 0..1, so the minimum can equal but never
        // exceed the maximum.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        // Mirror of the minimum: raised to at least the minimum, then held in 0..1.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Whole-number bars (the trimmer's milliseconds) give whole numbers back.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear interpolation: with bounds 0 and 10000, the value 0.25 gives 2500.
        double value = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        if (absoluteMinValue instanceof Integer) {
            // Rounded rather than truncated: 2499.6 becomes 2500.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private double valueToNormalized(T value) {
        // Equal bounds would divide by zero, so every value then maps to 0.
        if (absoluteMaxValuePrim == absoluteMinValuePrim) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    private float normalizedToScreen(double normalized) {
        // Each end is inset by half a thumb: on a 500 px view with a 20 px thumb, 0 maps to 10 and
        // 1 maps to 490.
        return (float) (thumbHalfWidth + normalized * (getWidth() - 2 * thumbHalfWidth));
    }

    private double screenToNormalized(float screenCoord) {
        // A view no wider than one thumb has no track to map onto, so every touch reads as 0.
        if (getWidth() <= 2 * thumbHalfWidth) {
            return 0d;
        }
        double result = (screenCoord - thumbHalfWidth) / (getWidth() - 2 * thumbHalfWidth);
        // Touches beyond either end of the track clamp to that end.
        return Math.min(1d, Math.max(0d, result));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 px is the fallback width when the parent sets no constraint.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The height follows the thumb image and shrinks only when the parent's limit is smaller.
        int height = thumbImage.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = 0.5f * getHeight();
        // The full gray track spans from the leftmost to the rightmost thumb centre.
        RectF line = new RectF(thumbHalfWidth, centerY - lineHeight / 2, getWidth() - thumbHalfWidth, centerY + lineHeight / 2);
        paint.setColor(Color.GRAY);
        canvas.drawRect(line, paint);

        // the selected span between the thumbs
        line.left = normalizedToScreen(normalizedMinValue);
        line.right = normalizedToScreen(normalizedMaxValue);
        paint.setColor(getResources().getColor(R.color.colorAccent, null));
        canvas.drawRect(line, paint);

        // The thumbs are drawn last so they sit on top of the track.
        drawThumb(normalizedToScreen(normalizedMinValue), pressedThumb == Thumb.MIN, canvas, centerY);
        drawThumb(normalizedToScreen(normalizedMaxValue), pressedThumb == Thumb.MAX, canvas, centerY);
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, float centerY) {
        canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth,
                centerY - thumbHalfHeight, paint);
    }
}
