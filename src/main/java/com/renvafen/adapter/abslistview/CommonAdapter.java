/*
 * Adapts a list to a single row layout. The constructor registers one item view delegate that
 * accepts every item and forwards binding to the subclass's convertView. The list mutators change
 * the inherited data list and then call notifyDataSetChanged so the list view refreshes.
 */
package com.renvafen.adapter.abslistview;

import android.content.Context;

import com.renvafen.adapter.abslistview.base.ItemViewDelegate;
import com.renvafen.adapter.abslistview.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T>
{
    public CommonAdapter(Context context, List<T> datas, final int layoutId)
    {
        super(context, datas);
        // isForViewType returns true for every item, so every position uses layoutId and the
        // adapter has one view type.
        addItemViewDelegate(new ItemViewDelegate<T>()
        {
            @Override
            public int getItemViewLayoutId()
            {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position)
            {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position)
            {
                CommonAdapter.this.convertView(holder, t, position);
            }
        });
    }

    @Override
    public void add(T bean) {
        mData.add(bean);
        notifyDataSetChanged();
    }

    public void addAll(List<T> beans) {
        mData.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public void remove(T bean) {
        mData.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Removes by position, while remove(T) removes by element; both refresh the list afterwards.
     */
    public void remove(int pos) {
        mData.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    protected abstract void convertView(ViewHolder holder, T t, int position);
}
