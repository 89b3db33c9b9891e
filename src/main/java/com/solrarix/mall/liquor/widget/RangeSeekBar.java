/*
 * Custom view that maps values in MIN..MAX linearly onto a horizontal track inset by the thumb
 * radius and the padding. toX and the first line of onTouchEvent are inverse mappings over the
 * same trackLeft and trackWidth. A press picks the nearer thumb, and the whole gesture then moves
 * that thumb, which can never pass the other one.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with two thumbs over the age range 18 to 60. Dragging a thumb reports the lower and
 * upper values to the OnRangeChangedListener.
 */
public class RangeSeekBar extends View {
    private static final float MIN = 18;
    private static final float MAX = 60;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius, 10dp; it also sets the track stroke (a third of it) and the view height.
     */
    private final float mRadius;
    private float mLower = MIN;
    private float mUpper = MAX;
    private boolean mDragLower;
    private OnRangeChangedListener mListener;

    public interface OnRangeChangedListener {
        void onRangeChanged(float lowerRange, float upperRange);
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + mRadius;
    }

    private float trackWidth() {
        // The floor of 1 keeps the division in onTouchEvent finite before the view has a width.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mRadius);
    }

    private float toX(float value) {
        // E.g. width 400 with no padding and a 20px radius: trackLeft is 20 and trackWidth 360, so
        // 39 maps to 20 + (21/42)*360 = 200.
        return trackLeft() + (value - MIN) / (MAX - MIN) * trackWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb diameter plus padding; width takes whatever the parent gives.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(mRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, mPaint);
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawLine(toX(mLower), y, toX(mUpper), y, mPaint);
        canvas.drawCircle(toX(mLower), y, mRadius, mPaint);
        canvas.drawCircle(toX(mUpper), y, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of toX, clamped so that touches beyond either end of the track pin to 18 or 60.
        float value = MIN + (event.getX() - trackLeft()) / trackWidth() * (MAX - MIN);
        value = Math.max(MIN, Math.min(MAX, value));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearer thumb, and upper on a tie. When both thumbs sit on one value, a
                // touch to the left takes the lower thumb so it can move left.
                mDragLower = Math.abs(value - mLower) < Math.abs(value - mUpper)
                        || (mLower == mUpper && value < mLower);
                // Stops a scrolling parent from taking the drag; DOWN then falls through to apply
                // the value right away.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mDragLower) {
                    // Each thumb is capped at the other's value, so mLower <= mUpper always holds.
                    mLower = Math.min(value, mUpper);
                } else {
                    mUpper = Math.max(value, mLower);
                }
                invalidate();
                if (mListener != null) {
                    // Called on DOWN, on every MOVE and on UP, not only when the value changes.
                    mListener.onRangeChanged(mLower, mUpper);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
