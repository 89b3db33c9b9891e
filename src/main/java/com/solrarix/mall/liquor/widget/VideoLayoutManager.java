/*
 * Turns the list into a pager that reports page changes. Attaching to a window wires in the snap
 * helper and a child-detach listener, and detaching removes both. Each scroll stores its signed
 * delta in mDrift, and the detach listener reads that sign to say which way a released page left.
 * A selection is reported each time scrolling goes idle, and once after the first layout that has
 * children, so the opening page is announced without any scroll.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Linear layout manager that shows one full page at a time: a snap helper settles every scroll on
 * one item. The listener hears which page was selected once scrolling stops, and which pages
 * scrolled out of view (isNext: the list moved forward).
 */
public class VideoLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mListener;
    private RecyclerView mRecyclerView;
    /**
     * Last delta passed to scrollVerticallyBy or scrollHorizontallyBy; only its sign is read, and
     * zero counts as forward.
     */
    private int mDrift;
    /**
     * Stays NO_POSITION until the first snap is selected, so onLayoutCompleted posts the opening
     * selection only while nothing has been selected.
     */
    private int mSelected = RecyclerView.NO_POSITION;

    public interface OnViewPagerListener {
        void onPageRelease(boolean isNext, int position);

        void onPageSelected(int position, boolean isBottom);
    }

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (mListener != null) {
                        // The direction is whatever the latest scroll was: after a scroll with dy
                        // = 12, a page detaching reports isNext true with its adapter position.
                        mListener.onPageRelease(mDrift >= 0, getPosition(view));
                    }
                }
            };

    public VideoLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        // Binding the snap helper here ties it to this RecyclerView's time on screen; passing null
        // at detach unbinds it.
        mSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        mSnapHelper.attachToRecyclerView(null);
        // Clearing the reference stops onLayoutCompleted from posting work to a view that has left
        // the window.
        mRecyclerView = null;
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (mSelected == RecyclerView.NO_POSITION && getChildCount() > 0 && mRecyclerView != null) {
            // Posting defers selectSnapped until the current layout pass has returned.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectSnapped();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            selectSnapped();
        }
    }

    private void selectSnapped() {
        // Returns null when no child can be snapped to, and then neither mSelected nor the
        // listener changes.
        View snap = mSnapHelper.findSnapView(this);
        if (snap == null) {
            return;
        }
        mSelected = getPosition(snap);
        if (mListener != null) {
            // isBottom holds only for the last adapter item: with 5 items, snapping to position 4
            // reports true.
            mListener.onPageSelected(mSelected, mSelected == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
