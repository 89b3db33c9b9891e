/*
 * Base adapter for tag views: it holds the inflater, the item layout id and the data list, and
 * subclasses build each tag view in getView.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of an AutoFlowLayout.
 */
public abstract class FlowAdapter<T> {
    protected LayoutInflater mInflater;
    protected int mLayoutId;
    private final List<T> mData;

    public FlowAdapter(Context context, List<T> data, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mLayoutId = layoutId;
    }

    public int getCount() {
        // A null data list counts as zero items rather than failing.
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public abstract View getView(int position);
}
