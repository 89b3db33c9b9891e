/*
 * RecyclerView adapter that maps each item to a registered delegate: getItemViewType returns the
 * delegate's index, onCreateViewHolder inflates that delegate's layout and wires the row click,
 * and onBindViewHolder lets the same delegate fill the row. The list passed in is kept by
 * reference, so callers that change it must notify the adapter.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recyclerview.base.ItemViewDelegate;
import com.renvafen.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with one view type per registered delegate; the last delegate that accepts an item wins.
 * Typed on RecyclerView.ViewHolder, so the app can hold it where it holds the wrappers.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    protected OnItemClickListener mOnItemClickListener;
    /**
     * The index of each delegate is its view type, so delegates should only be appended, not
     * reordered, while rows are on screen.
     */
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public MultiItemTypeAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        // Newest delegate first: with delegates [all, images] an image item gets type 1 and
        // anything else 0; an item no delegate accepts throws.
        for (int i = mDelegates.size() - 1; i >= 0; i--) {
            if (mDelegates.get(i).isForViewType(item, position)) return i;
        }
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a delegate index produced by getItemViewType, so it picks the layout
        // directly.
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mDelegates.get(viewType).getItemViewLayoutId());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at creation, so the position follows
                // inserts and moves; NO_POSITION, for a row being removed or not yet laid out
                // after a change, is ignored.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Finds the delegate by the type the holder was created with, then binds the item now at
        // position.
        mDelegates.get(holder.getItemViewType()).convert((ViewHolder) holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but getItem and binding need a real list.
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
