package com.renvafen.adapter.abslistview.base;

/**
 * One row kind of a list MultiItemTypeAdapter.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
