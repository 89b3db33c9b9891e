/*
 * Custom view that draws a recording bar scaled to mMaxDuration, with clip boundaries kept as
 * cumulative end times in ms. setProgress moves the fill, clipComplete stores a boundary at the
 * current progress, and deleteLast drops the last boundary and rewinds the progress to the one
 * before it. Any new progress clears the highlight set by selectLast.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress bar of a clip-by-clip recording (fragment_video_record's pb_record_progress). The
 * progress is the total recorded time in ms; clipComplete() closes the current clip; the last
 * clip can be selected (highlighted) and deleted. A mark shows the minimum duration.
 */
public class RecordProgressView extends View {
    private final Paint mPaint = new Paint();
    /**
     * Ascending end times of finished clips; clipComplete only appends values greater than the
     * last one.
     */
    private final List<Integer> mClipEnds = new ArrayList<>();
    /**
     * Kept at 1 or more so the division in x() cannot be by zero.
     */
    private int mMaxDuration = 1;
    private int mMinDuration;
    private int mProgress;
    private boolean mLastSelected;

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // New progress means recording has resumed, so a pending delete selection is dropped.
        mLastSelected = false;
        invalidate();
    }

    public void clipComplete() {
        // A clip with no time since the previous boundary is not stored, so repeated calls add
        // nothing.
        if (mProgress > lastEnd()) {
            mClipEnds.add(mProgress);
        }
        invalidate();
    }

    public void selectLast() {
        mLastSelected = !mClipEnds.isEmpty();
        invalidate();
    }

    public void deleteLast() {
        if (!mClipEnds.isEmpty()) {
            mClipEnds.remove(mClipEnds.size() - 1);
        }
        // E.g. ends [3000, 7000] become [3000] and the progress goes back to 3000; with no clips
        // left it becomes 0.
        mProgress = lastEnd();
        mLastSelected = false;
        invalidate();
    }

    public void release() {
        mClipEnds.clear();
        mProgress = 0;
        mLastSelected = false;
        invalidate();
    }

    private int lastEnd() {
        return mClipEnds.isEmpty() ? 0 : mClipEnds.get(mClipEnds.size() - 1);
    }

    private float x(int duration) {
        // Durations past the maximum pin to the right edge; e.g. width 500, max 10000 and 4000ms
        // give x 200.
        return getWidth() * Math.min(duration, mMaxDuration) / (float) mMaxDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), h, mPaint);
        mPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        canvas.drawRect(0, 0, x(mProgress), h, mPaint);
        if (mLastSelected) {
            // The selected clip runs from the previous boundary, or from 0 for the only clip, to
            // the last boundary.
            int start = mClipEnds.size() > 1 ? mClipEnds.get(mClipEnds.size() - 2) : 0;
            mPaint.setColor(Color.RED);
            canvas.drawRect(x(start), 0, x(lastEnd()), h, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        // Marker width, a third of the height and at least 1px; boundary marks are drawn just left
        // of each clip end.
        float gap = Math.max(1, h / 3f);
        for (int end : mClipEnds) {
            canvas.drawRect(x(end) - gap, 0, x(end), h, mPaint);
        }
        // The minimum-duration mark is shown only until the progress reaches it.
        if (mMinDuration > 0 && mProgress < mMinDuration) {
            canvas.drawRect(x(mMinDuration), 0, x(mMinDuration) + gap, h, mPaint);
        }
    }
}
