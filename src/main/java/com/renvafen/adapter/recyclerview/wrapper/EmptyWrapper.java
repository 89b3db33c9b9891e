/*
 * Replaces the inner adapter's rows with one empty-state row while a layout is set and the inner
 * adapter has no rows; otherwise every position passes straight through. The empty row is created
 * and bound through the WrapperAdapter hooks, and convertEmptyView lets a subclass fill it.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the empty layout, full width and height, while the inner adapter has no rows.
 */
public class EmptyWrapper extends WrapperAdapter {
    /**
     * Must not equal any view type of the inner adapter, or that adapter's rows would be treated
     * as the empty row.
     */
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;
    private int mEmptyLayoutId;

    public EmptyWrapper(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
    }

    public void setEmptyView(int layoutId) {
        mEmptyLayoutId = layoutId;
        notifyDataSetChanged();
    }

    /** Called each time the empty view is shown. */
    protected void convertEmptyView(View emptyView) {
    }

    boolean isShowEmpty() {
        // A layout id of 0 means no empty view, so an empty inner adapter then shows no rows.
        return mEmptyLayoutId != 0 && mInnerAdapter.getItemCount() == 0;
    }

    @Override
    int extraType(int position) {
        return isShowEmpty() ? ITEM_TYPE_EMPTY : 0;
    }

    @Override
    boolean isExtraType(int viewType) {
        return viewType == ITEM_TYPE_EMPTY;
    }

    @Override
    View createExtraView(ViewGroup parent, int viewType) {
        return inflateFull(parent, mEmptyLayoutId, true);
    }

    @Override
    void bindExtra(RecyclerView.ViewHolder holder, int position) {
        convertEmptyView(holder.itemView);
    }

    @Override
    public int getItemCount() {
        // While the empty row is shown the count is exactly 1, so extraType only ever sees
        // position 0.
        return isShowEmpty() ? 1 : mInnerAdapter.getItemCount();
    }
}
