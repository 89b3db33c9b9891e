/*
 * Custom view that draws mCount dots in a horizontal row, centred in its bounds, with the dot at
 * mSelected in white. setCount changes the size and so asks for a new layout; setSelectPosition
 * only asks for a redraw.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the selected one is drawn white, the others grey.
 */
public class IndicatorDotView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mSelected;

    public IndicatorDotView(Context context) {
        this(context, null);
    }

    public IndicatorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: a 3dp radius and a 6dp gap, e.g. 6px and 12px at density 2.
        mRadius = 3 * density;
        mGap = 6 * density;
    }

    public void setCount(int count, int selected) {
        mCount = count;
        mSelected = selected;
        // The measured width depends on the count, so a new layout is needed and not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * An index outside 0..count-1 leaves every dot grey.
     */
    public void setSelectPosition(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dot diameters plus the gaps between them; e.g. 3 dots at density 2 give 3*12 + 2*12 =
        // 60px before padding. Zero dots give zero, and max() keeps the gap term from going
        // negative.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap;
        // Centres the row in the actual width, which can differ from the measured one, then moves
        // to the first dot's centre.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
