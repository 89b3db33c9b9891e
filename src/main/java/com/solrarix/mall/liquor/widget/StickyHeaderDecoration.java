/*
 * Item decoration that reserves space above each row opening a section and draws that section's
 * header there. It also draws the current section's header pinned at the top of the list. Header
 * views come from the callback, are cached by section name, and are measured and laid out by hand
 * because they are never attached to a parent. A section starts at a row whose name differs from
 * the section name in force at the row above, and sectionName walks upward to find that name.
 */
package com.solrarix.mall.liquor.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Section headers for a vertical RecyclerView. getHeaderName(pos) names the section a row opens
 * (null: the row opens none and belongs to the section above it). Each section's header view
 * comes from OnDecorationHeadDraw; the header of the top section sticks to the list's top until
 * the next one pushes it away.
 */
public abstract class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private OnDecorationHeadDraw mHeadDraw;
    /**
     * One header view per section name; a name reused later in the list shares the view of its
     * first appearance.
     */
    private final Map<String, View> mHeaders = new HashMap<>();

    public abstract String getHeaderName(int pos);

    public interface OnDecorationHeadDraw {
        View getHeaderView(int pos);
    }

    public void setOnDecorationHeadDraw(OnDecorationHeadDraw headDraw) {
        mHeadDraw = headDraw;
        // Cached headers came from the old callback, so they are dropped.
        mHeaders.clear();
    }

    private String sectionName(int pos) {
        // Walks upward to the nearest named row, so the cost grows with the distance to the
        // section start; rows above the first name give null.
        for (int p = pos; p >= 0; p--) {
            String name = getHeaderName(p);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    private boolean opensSection(int pos) {
        String name = getHeaderName(pos);
        // A row that repeats the current section's name continues the section instead of starting
        // a second header.
        return name != null && (pos == 0 || !name.equals(sectionName(pos - 1)));
    }

    private View header(RecyclerView parent, int pos) {
        String name = sectionName(pos);
        if (name == null || mHeadDraw == null) {
            return null;
        }
        View view = mHeaders.get(name);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measured again when the list width changes, e.g. on rotation, and when first created.
        if (view == null || view.getMeasuredWidth() != width) {
            if (view == null) {
                view = mHeadDraw.getHeaderView(pos);
                if (view == null) {
                    return null;
                }
                mHeaders.put(name, view);
            }
            // Full content width exactly; the height is left unspecified so the header picks its
            // own.
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Layout is needed for draw() to work on a view that is never added to the hierarchy.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        View header = pos != RecyclerView.NO_POSITION && opensSection(pos) ? header(parent, pos) : null;
        // Makes room above a section's first row equal to its header height; other rows get no
        // offset.
        outRect.set(0, header == null ? 0 : header.getMeasuredHeight(), 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        if (count == 0) {
            return;
        }
        // Starts at 1 because the top child's header is handled by the sticky pass below.
        for (int i = 1; i < count; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            View header = pos != RecyclerView.NO_POSITION && opensSection(pos) ? header(parent, pos) : null;
            if (header != null) {
                draw(c, parent, header, child.getTop() - header.getMeasuredHeight());
            }
        }
        int firstPos = parent.getChildAdapterPosition(parent.getChildAt(0));
        // The sticky header belongs to the section of the top visible row, even when that row does
        // not open it.
        View sticky = firstPos == RecyclerView.NO_POSITION ? null : header(parent, firstPos);
        if (sticky == null) {
            return;
        }
        int top = parent.getPaddingTop();
        View first = parent.getChildAt(0);
        if (opensSection(firstPos)) {
            // When the top row starts its section and sits lower than the padding, its header
            // rides above it instead of pinning.
            top = Math.max(top, first.getTop() - sticky.getMeasuredHeight());
        }
        for (int i = 1; i < count; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION && opensSection(pos)) {
                View next = header(parent, pos);
                int nextTop = child.getTop() - (next == null ? 0 : next.getMeasuredHeight());
                // Push-up: e.g. sticky height 40, next section row at 60 with a 40px header gives
                // nextTop 20, so the sticky draws at -20; with the row at 110 the sticky stays at
                // 0.
                top = Math.min(top, nextTop - sticky.getMeasuredHeight());
                // Only the nearest next section can push the sticky header.
                break;
            }
        }
        draw(c, parent, sticky, top);
    }

    private void draw(Canvas c, RecyclerView parent, View header, int top) {
        c.save();
        // Moves the canvas to the header's slot, since its layout was set at 0,0.
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }
}
