/*
 * Generic RecyclerView adapter: every row is inflated from the single layout given to the
 * constructor, and onBindViewHolder hands the holder and the item at that position to the
 * subclass's convert. Holder caches views by id so convert can call getView repeatedly without
 * searching the row again. The list is held by reference, so callers change it and notify the
 * adapter themselves.
 */
package com.solrarix.mall.liquor.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list, each row inflated from one item layout and filled by
 * convert(). Base of the adapters built as new X(R.layout.item_..., list).
 */
public abstract class ItemLayoutAdapter<T> extends RecyclerView.Adapter<ItemLayoutAdapter.Holder> {
    private final int mLayoutRes;
    private final List<T> mData;

    public ItemLayoutAdapter(int layoutRes, List<T> data) {
        mLayoutRes = layoutRes;
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    protected abstract void convert(Holder holder, T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created and convert is never called.
        return mData == null ? 0 : mData.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        Holder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // An id not found in the row is cached as null and looked up again on the next call.
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }
    }
}
