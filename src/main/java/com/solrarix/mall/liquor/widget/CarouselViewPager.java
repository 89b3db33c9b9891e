/*
 * ViewPager that moves to the next page every 4000 ms through the self-rescheduling runnable
 * mNext. schedule removes any pending run before posting, so at most one run is pending. Touch
 * down cancels the pending run, and lifting or cancelling the touch schedules it again. Attaching
 * to a window reschedules it, and detaching removes it. With a CarouselPagerAdapter, setAdapter
 * jumps to the adapter's start position, and running past the end jumps back to that position
 * without animation.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that moves to the next page every few seconds while its life cycle is started
 * (setLifeCycle(0)) and stops on setLifeCycle(1), while the user drags it and when it leaves
 * the window.
 */
public class CarouselViewPager extends ViewPager {
    /**
     * Only this value starts the timer; any other value passed to setLifeCycle stops it.
     */
    private static final int START = 0;
    private static final long INTERVAL = 4000;
    private boolean mRunning;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages the pager stays put but keeps rescheduling.
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // With 3 real pages the count is 3000; from page 2999 the pager jumps to 1500
                // instead of going to 3000.
                if (next >= adapter.getCount()) {
                    setCurrentItem(adapter instanceof CarouselPagerAdapter
                            ? ((CarouselPagerAdapter) adapter).getStartPosition() : 0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            schedule();
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifeCycle(int lifeCycle) {
        mRunning = lifeCycle == START;
        schedule();
    }

    private void schedule() {
        // Removing the callback first keeps repeated calls from stacking runs.
        removeCallbacks(mNext);
        if (mRunning) {
            postDelayed(mNext, INTERVAL);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof CarouselPagerAdapter) {
            setCurrentItem(((CarouselPagerAdapter) adapter).getStartPosition(), false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resumes only if the life cycle is still started.
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
