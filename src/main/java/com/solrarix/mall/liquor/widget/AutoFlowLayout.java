/*
 * ViewGroup that places its children in rows, with an 8 dp gap between items and between rows.
 * setAdapter replaces all children with the adapter's views and reports clicks with their index.
 * onMeasure and onLayout apply the same wrap rule, so the placed rows match the measured size.
 * GONE children take no space.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when a child no longer fits.
 * The children come from a FlowAdapter; a click on one reports its position.
 */
public class AutoFlowLayout<T> extends ViewGroup {
    /**
     * The gap in pixels: at density 2 it is 16 px.
     */
    private final int mGap;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public AutoFlowLayout(Context context) {
        this(context, null);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setAdapter(FlowAdapter<T> adapter) {
        // Old children are dropped, and each new view's position is captured for its click
        // listener.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position, v);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width never wraps, so all children sit in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test places the first item of a row even when it is wider than the row, so
            // an oversized item gets a row of its own.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + mGap;
                x = 0;
                rowHeight = 0;
            }
            x += w + mGap;
            // The width leaves out the trailing gap. With maxWidth 200, a gap of 16 and three
            // items 80 wide, x reaches 96 and then 192, and the third item wraps, so the width is
            // 176.
            width = Math.max(width, x - mGap);
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row adds its height with no gap below it.
        height += rowHeight;
        // resolveSize keeps the result within an EXACTLY or AT_MOST constraint from the parent.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row limit comes from the actual bounds minus padding.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + mGap;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mGap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
