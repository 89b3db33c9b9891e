/*
 * Vertical letter bar that maps the touch height to one of 27 entries and moves a ListView to the
 * matching section. The adapter is unwrapped from a HeaderViewListAdapter when needed, and the
 * header count is added to the section's position. Nothing scrolls when no list is set, when the
 * adapter is not a SectionIndexer, or when no section's text equals the letter.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A-Z index bar beside a ListView whose adapter is a SectionIndexer. Touching a letter scrolls
 * the list to the first section of that letter.
 */
public class ListViewSidebar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView mListView;
    /**
     * Index of the highlighted letter, or -1 while no finger is down.
     */
    private int mTouched = -1;

    public ListViewSidebar(Context context) {
        this(context, null);
    }

    public ListViewSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal share of the height, and the text is centred vertically in its
        // cell using the font's ascent and descent.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouched ? Color.RED : Color.DKGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // E.g. height 540 and y 100 give 100/540*27 = 5, which is "F"; the clamp keeps
                // fingers dragged above or below the bar on "A" or "#".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Scrolls only when the finger enters a different letter, so moving within one
                // cell does not call setSelection again.
                if (index != mTouched) {
                    mTouched = index;
                    scrollTo(LETTERS[index]);
                    invalidate();
                }
                // Returning true on DOWN keeps the MOVE and UP events of the gesture coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollTo(String letter) {
        if (mListView == null) {
            return;
        }
        ListAdapter adapter = mListView.getAdapter();
        int headers = 0;
        // A list with header views wraps its adapter, so the indexer is the wrapped adapter and
        // its positions must be shifted by the header count.
        if (adapter instanceof HeaderViewListAdapter) {
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Sections are matched by their string form, so the indexer's section objects must
            // print as the same letters.
            if (letter.equals(String.valueOf(sections[i]))) {
                mListView.setSelection(indexer.getPositionForSection(i) + headers);
                return;
            }
        }
    }
}
