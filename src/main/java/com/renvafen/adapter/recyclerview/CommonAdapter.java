/*
 * RecyclerView adapter for lists with one row layout: the constructor registers a delegate that
 * accepts every item and forwards binding to the subclass's convertView, and the helpers edit the
 * backing list in place and refresh the whole list.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;

import com.renvafen.adapter.recyclerview.base.ItemViewDelegate;
import com.renvafen.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Single-layout adapter: every item is rendered through convertView unless a delegate added later
 * claims it.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, List<T> data, final int layoutId) {
        super(context, data);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Accepting every item makes this the fallback: the base adapter checks delegates
                // newest first, so any delegate added later takes the items it accepts.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convertView(holder, t, position);
            }
        });
    }

    protected abstract void convertView(ViewHolder holder, T t, int position);

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        // Each edit calls notifyDataSetChanged, so every visible row rebinds rather than single
        // rows animating.
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mData.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, unlike remove(T), which removes the first equal item; an out-of-range
     * index throws.
     */
    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
