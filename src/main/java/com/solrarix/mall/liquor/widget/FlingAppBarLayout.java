/*
 * Replaces AppBarLayout's default behavior with one that halts a RecyclerView fling at two
 * moments: when a new touch lands on the bar, and when a fling tries to scroll up past a fully
 * expanded bar. The behavior remembers the view of the latest nested scroll so that a later touch
 * on the bar can reach it. Stopping the fling only works when that view is a RecyclerView; other
 * scrolling views are left alone.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * AppBarLayout whose behaviour stops the scrolling list's leftover fling when the bar is touched
 * or has reached its end, so the bar follows the finger instead of jittering against the fling.
 */
public class FlingAppBarLayout extends AppBarLayout implements CoordinatorLayout.AttachedBehavior {
    public FlingAppBarLayout(Context context) {
        super(context);
    }

    public FlingAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        // A new FlingBehavior is built on each call, so any view remembered in mTarget lives only
        // as long as the CoordinatorLayout keeps that one behavior instance.
        return new FlingBehavior();
    }

    public static class FlingBehavior extends AppBarLayout.Behavior {
        /**
         * Weak so the behavior never keeps a detached list alive; stays null until the first
         * nested scroll starts.
         */
        private WeakReference<View> mTarget;

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                           @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
            // Recorded for every nested scroll, even one the superclass then declines, so the next
            // touch on the bar stops the most recent scroller.
            mTarget = new WeakReference<>(target);
            return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        }

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
            // Only a new press stops the fling; later events of the same gesture go straight to
            // the superclass.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                stopFling(mTarget == null ? null : mTarget.get());
            }
            return super.onInterceptTouchEvent(parent, child, ev);
        }

        @Override
        public void onNestedScroll(CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View target,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            // A NON_TOUCH pass is a fling, negative unconsumed dy is upward scroll that neither
            // the list nor the bar used, and a top of zero or more means the bar is fully
            // expanded, so the fling has nothing left to move.
            if (type == ViewCompat.TYPE_NON_TOUCH && dyUnconsumed < 0 && child.getTop() >= 0) {
                stopFling(target);
            }
        }

        private static void stopFling(View target) {
            if (target instanceof RecyclerView) {
                ((RecyclerView) target).stopScroll();
            }
        }
    }
}
