/*
 * ListView adapter that picks, for each position, a registered delegate to supply the row layout
 * and fill it. getItemViewType maps an item to a delegate index, getView reuses or inflates a
 * ViewHolder for that delegate's layout and hands it to the delegate's convert. The mutators edit
 * the list given to the constructor in place and refresh the whole list.
 */
package com.renvafen.adapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renvafen.adapter.abslistview.base.ItemViewDelegate;
import com.renvafen.adapter.abslistview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter with one view type per registered delegate; the last delegate that accepts an
 * item wins. Subclasses that filter override getFilter.
 */
public class MultiItemTypeAdapter<T> extends BaseAdapter implements Filterable {
    protected Context mContext;
    protected List<T> mData;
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
    public int getViewTypeCount() {
        // ListView sizes its view recycler from this count when the adapter is set, so delegates
        // should be registered before then; with none registered, 1 keeps the count valid.
        return Math.max(1, mDelegates.size());
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        // Scans from the newest delegate down: with a catch-all added first and a text-only
        // delegate second, a text item gets type 1 and any other item type 0; an item no delegate
        // accepts throws.
        for (int i = mDelegates.size() - 1; i >= 0; i--) {
            if (mDelegates.get(i).isForViewType(item, position)) return i;
        }
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<T> delegate = mDelegates.get(getItemViewType(position));
        // ListView only hands back a recycled row of the same view type, so its tagged holder
        // already matches this delegate's layout.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, delegate.getItemViewLayoutId());
        delegate.convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and the mutators still need a non-null list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mData.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
