/*
 * Row container that lays its children left to right: the first sized to the row, the rest past
 * its right edge. It reveals those children by scrolling its own content horizontally between 0
 * and the menu width. The touch listener finds the row under the finger, drags it through moveBy,
 * settles it through smoothTo, and keeps track of one open row so a touch elsewhere closes it.
 * computeScroll carries the animation frame by frame, and a row closes instantly when detached so
 * that recycled views come back shut.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * Row that slides left to reveal its menu. The first child is the row's content and fills the
 * width; the other children (the menu, e.g. a delete button) sit to its right. The swiping is
 * driven by OnSwipeItemTouchListener on the RecyclerView.
 */
public class SwipeItemLayout extends ViewGroup {
    private final OverScroller mScroller;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children the default ViewGroup measuring applies.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View main = getChildAt(0);
        // The content is measured first, then measured again at the resolved size exactly, so it
        // fills the row.
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(main.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight(), heightMeasureSpec);
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams lp = menu.getLayoutParams();
            // A menu child with a fixed width uses it; wrap or match width measures it
            // unconstrained. Every menu child is as tall as the row.
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit side by side; every child after the first lies past the row's right
            // edge until the row scrolls.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Sum of the measured widths of every child after the first; this is the furthest the row can
     * scroll.
     */
    int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void moveBy(int dx) {
        // The scroll stays within 0..menu width, so dragging cannot overshoot in either direction.
        scrollTo(Math.max(0, Math.min(getMenuWidth(), getScrollX() + dx)), 0);
    }

    void smoothTo(boolean open) {
        mScroller.abortAnimation();
        // Animates from the current scroll to fully open or to closed over 250ms; computeScroll
        // applies each step.
        mScroller.startScroll(getScrollX(), 0, (open ? getMenuWidth() : 0) - getScrollX(), 0, 250);
        invalidate();
    }

    void closeNow() {
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row detached mid-swipe or while open would otherwise come back open when the list
        // reuses it.
        closeNow();
        super.onDetachedFromWindow();
    }

    /**
     * Drags the SwipeItemLayout row under the finger, settles it open or closed on release, and
     * closes an open row when another touch starts elsewhere.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int mTouchSlop;
        private SwipeItemLayout mTouched;
        /**
         * The row left open by the last drag, or null; cleared once it is found closed.
         */
        private SwipeItemLayout mOpened;
        private float mDownX, mDownY, mLastX;
        private boolean mDragging;
        /**
         * Set when a press closed an open row, so the rest of that gesture is intercepted and does
         * not reach the list.
         */
        private boolean mConsume;

        public OnSwipeItemTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            float x = e.getX(), y = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mLastX = x;
                    mDownY = y;
                    mDragging = false;
                    mConsume = false;
                    mTouched = find(rv, x, y);
                    // A stale reference to a row that has since closed is dropped.
                    if (mOpened != null && !mOpened.isOpen()) {
                        mOpened = null;
                    }
                    // A press anywhere but on the open row's menu closes the row and takes over
                    // the gesture. A press on the menu passes through so the menu can be tapped.
                    if (mOpened != null && (mOpened != mTouched || !inMenu(mOpened, rv, x))) {
                        mOpened.smoothTo(false);
                        mOpened = null;
                        mConsume = true;
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Drag starts only after the finger passes touch slop and moves more
                    // horizontally than vertically, so vertical list scrolling still works.
                    if (mTouched != null && !mDragging && Math.abs(x - mDownX) > mTouchSlop
                            && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
                        mDragging = true;
                        mLastX = x;
                        // Keeps ancestors such as a ViewPager from taking the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return mConsume;
                case MotionEvent.ACTION_UP:
                    // After a tap on an open row's menu, the row closes on the next frame, once
                    // the click has been delivered.
                    if (mOpened != null && mOpened == mTouched) {
                        final SwipeItemLayout clicked = mOpened;
                        mOpened = null;
                        clicked.post(new Runnable() {
                            @Override
                            public void run() {
                                clicked.closeNow();
                            }
                        });
                    }
                    return mConsume;
                default:
                    return mConsume;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            float x = e.getX();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (mDragging && mTouched != null) {
                        // The finger's leftward motion becomes a positive scroll, which opens the
                        // row further.
                        mTouched.moveBy((int) (mLastX - x));
                        mLastX = x;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging && mTouched != null) {
                        // Settles open past half the menu width; e.g. a 160px menu scrolled 90px
                        // opens, 70px closes.
                        boolean open = mTouched.getScrollX() > mTouched.getMenuWidth() / 2;
                        mTouched.smoothTo(open);
                        mOpened = open ? mTouched : null;
                    }
                    mDragging = false;
                    mConsume = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private static boolean inMenu(SwipeItemLayout item, RecyclerView rv, float x) {
            int[] itemAt = new int[2], rvAt = new int[2];
            item.getLocationOnScreen(itemAt);
            rv.getLocationOnScreen(rvAt);
            // Converts x into row coordinates; the menu shows from width minus scrollX to the
            // right edge, e.g. width 400 scrolled 160 puts the menu at 240 and beyond.
            return x - (itemAt[0] - rvAt[0]) >= item.getWidth() - item.getScrollX();
        }

        private static SwipeItemLayout find(RecyclerView rv, float x, float y) {
            return first(rv.findChildViewUnder(x, y));
        }

        /**
         * Depth-first search returning the first SwipeItemLayout inside the touched row, or the
         * row itself.
         */
        private static SwipeItemLayout first(View view) {
            if (view instanceof SwipeItemLayout) {
                return (SwipeItemLayout) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    SwipeItemLayout found = first(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
