/*
 * Puts the added views first in the list: positions below the header count are header rows, and
 * every later position maps to the inner adapter shifted down by that count.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added header views above the rows of the inner adapter.
 */
public class HeaderFooterWrapper extends WrapperAdapter {
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private final List<View> mHeaderViews = new ArrayList<>();

    public HeaderFooterWrapper(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
    }

    public void addHeaderView(View view) {
        // A view without params gets full width and wrap height, so it spans the row like a list
        // item.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    @Override
    int extraType(int position) {
        // Each header gets its own type, 100000 plus its index, e.g. the second header is 100001,
        // so each type maps back to one view.
        return position < mHeaderViews.size() ? BASE_ITEM_TYPE_HEADER + position : 0;
    }

    @Override
    boolean isExtraType(int viewType) {
        return viewType >= BASE_ITEM_TYPE_HEADER && viewType < BASE_ITEM_TYPE_HEADER + mHeaderViews.size();
    }

    @Override
    View createExtraView(ViewGroup parent, int viewType) {
        // Returns the stored view itself, not an inflated copy, so each header view can back only
        // one holder.
        return mHeaderViews.get(viewType - BASE_ITEM_TYPE_HEADER);
    }

    @Override
    int innerPosition(int position) {
        // With 2 headers, list position 5 is inner position 3.
        return position - mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount();
    }
}
