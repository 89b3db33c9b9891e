/*
 * On a dirty layout it discards all cards and builds views for the first three adapter items,
 * adding the deepest first so item 0 is drawn on top. Only the top card gets a FlingCardListener.
 * A data change only marks the stack dirty and requests layout; clean layouts re-measure and
 * re-place the existing cards. After a card flies out, the listener removes the first item, and
 * the stack is rebuilt only when the adapter then reports a change. Each rebuild reports
 * onAdapterAboutToEmpty while two or fewer items remain.
 */
package com.solrarix.mall.liquor.widget.swipecardview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Stack of cards, the adapter's first item on top. The top card follows the finger; released far
 * enough to one side (or sent by getTopCardListener().selectLeft()/selectRight()) it flies out,
 * and the listener hears removeFirstObjectInAdapter() and then onLeftCardExit/onRightCardExit
 * with the card's item. A tap reports onItemClicked.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    /**
     * With 10 items, views are built only for positions 0, 1 and 2.
     */
    private static final int MAX_VISIBLE = 3;
    /**
     * Counts of 2, 1 and 0 all trigger onAdapterAboutToEmpty.
     */
    private static final int MIN_ADAPTER_STACK = 2;
    private Adapter mAdapter;
    private onFlingListener mFlingListener;
    private OnItemClickListener mClickListener;
    private View mActiveCard;
    private FlingCardListener mTopCardListener;
    /**
     * True while onLayout adds and places children, so their layout requests do not schedule
     * another pass.
     */
    private boolean mInLayout;
    // cards are rebuilt only when the data changed, so a card's own relayout (its photo arriving) keeps them
    private boolean mDirty = true;

    /**
     * Change and invalidation are handled alike: both force a full rebuild on the next layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDirty = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDirty = true;
            requestLayout();
        }
    };

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingListener(onFlingListener listener) {
        mFlingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public FlingCardListener getTopCardListener() {
        return mTopCardListener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // Unregistering first keeps the old adapter's changes from rebuilding this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mDirty = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        // The top card is always adapter item 0, so there is nothing to select.
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        mInLayout = true;
        if (!mDirty) {
            // A clean pass keeps the same views; translation is separate from layout, so a card
            // being dragged stays where the finger is.
            for (int i = 0; i < getChildCount(); i++) place(getChildAt(i), getChildAt(i).getLayoutParams());
            mInLayout = false;
            return;
        }
        mDirty = false;
        // Removing views in layout avoids requesting a new layout while one is running.
        removeAllViewsInLayout();
        mActiveCard = null;
        mTopCardListener = null;
        int count = mAdapter.getCount();
        // Counts down: with 5 items, i runs 2, 1, 0, and since each view is appended, item 0 is
        // added last and drawn topmost.
        for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
            View card = mAdapter.getView(i, null, this);
            LayoutParams lp = card.getLayoutParams();
            if (lp == null) {
                // Cards without params fill this view.
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // The final true keeps the add from requesting layout.
            addViewInLayout(card, -1, lp, true);
            place(card, lp);
            if (i == 0) {
                mActiveCard = card;
                // A fresh listener is made each rebuild, holding item 0 as it was at build time;
                // getTopCardListener returns null whenever the adapter is empty.
                mTopCardListener = new FlingCardListener(card, mAdapter.getItem(0));
                card.setOnTouchListener(mTopCardListener);
            }
        }
        mInLayout = false;
        // Fires on every dirty rebuild, including an empty adapter with count 0.
        if (count <= MIN_ADAPTER_STACK && mFlingListener != null) {
            mFlingListener.onAdapterAboutToEmpty(count);
        }
    }

    private void place(View card, LayoutParams lp) {
        // Cards are measured here rather than in onMeasure, against this view's measured size
        // minus padding.
        card.measure(cardSpec(getMeasuredWidth(), getPaddingLeft() + getPaddingRight(), lp.width),
                cardSpec(getMeasuredHeight(), getPaddingTop() + getPaddingBottom(), lp.height));
        // Centred horizontally and aligned to the top padding; height is not centred.
        int l = (getWidth() - card.getMeasuredWidth()) / 2;
        int t = getPaddingTop();
        card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers and measures no children.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Parent 1080 wide with padding 40 and MATCH_PARENT gives exactly 1040.
     */
    private static int cardSpec(int parentSize, int padding, int childDimension) {
        return getChildMeasureSpec(MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY), padding, childDimension);
    }

    /**
     * Drags the top card and flings it out to one side.
     */
    public class FlingCardListener implements OnTouchListener {
        private final View mCard;
        private final Object mData;
        private final int mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float mDownX, mDownY;
        private boolean mMoved;
        /**
         * Set once a fly-out starts; later touches are swallowed and a second exit is ignored.
         */
        private boolean mGone;

        FlingCardListener(View card, Object data) {
            mCard = card;
            mData = data;
        }

        public void selectLeft() {
            exit(false);
        }

        public void selectRight() {
            exit(true);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mGone) {
                return true;
            }
            // On ACTION_DOWN these use the previous gesture's start point, but that branch does
            // not read them.
            float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mMoved = false;
                    // Stops ancestors from stealing the drag once the card has the touch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The or-assign keeps the gesture counted as moved even if the finger drifts
                    // back within the slop.
                    mMoved |= Math.abs(dx) > mSlop || Math.abs(dy) > mSlop;
                    mCard.setTranslationX(dx);
                    mCard.setTranslationY(dy);
                    // A drag across the full width tilts the card 15 degrees; max(1, width)
                    // prevents dividing by zero before layout.
                    mCard.setRotation(15 * dx / Math.max(1, getWidth()));
                    scrolled(dx);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mMoved) {
                        if (mClickListener != null) {
                            // Position is always 0 because only the top card, item 0, has this
                            // listener.
                            mClickListener.onItemClicked(0, mData);
                        }
                    } else if (Math.abs(dx) > threshold()) {
                        exit(dx > 0);
                    } else {
                        back();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    back();
                    return true;
            }
            return false;
        }

        private float threshold() {
            // Keeps the divisor in scrolled above zero when the width is still 0.
            return Math.max(1, getWidth() / 4f);
        }

        private void scrolled(float dx) {
            if (mFlingListener != null) {
                // Progress is clamped to -1..1: dx 135 on width 1080 gives 0.5, and dx -400 gives
                // -1.
                mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / threshold())));
            }
        }

        private void back() {
            mCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
            // Reporting 0 lets the listener reset anything it drives from the scroll progress.
            scrolled(0);
        }

        private void exit(final boolean right) {
            if (mGone) {
                return;
            }
            mGone = true;
            // Moving 1.5 widths carries any card no wider than this view fully outside it.
            mCard.animate().translationX(right ? getWidth() * 1.5f : -getWidth() * 1.5f)
                    .rotation(right ? 20 : -20).setDuration(250)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mFlingListener == null) {
                                return;
                            }
                            // The item is removed before the exit callback, so by then the adapter
                            // no longer holds it; mData still does.
                            mFlingListener.removeFirstObjectInAdapter();
                            if (right) {
                                mFlingListener.onRightCardExit(mData);
                            } else {
                                mFlingListener.onLeftCardExit(mData);
                            }
                        }
                    }).start();
        }
    }
}
