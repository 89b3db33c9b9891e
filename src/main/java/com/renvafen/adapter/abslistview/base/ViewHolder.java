/*
 * Caches a row's child views by id on the row itself: get() returns the holder stored in a
 * recycled row's tag or inflates a new row and tags it, and getView looks each id up once per row.
 */
package com.renvafen.adapter.abslistview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/**
 * Row views of a ListView, kept as the tag of the row so they are looked up once.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        // Storing the holder as the tag is what lets get() recover it from a recycled row.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row keeps its own holder and layout; layoutId only matters when a new row is
        // inflated.
        if (convertView != null) return (ViewHolder) convertView.getTag();
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // An id absent from the row caches null and is searched again next time; asking for
            // the wrong view type fails where the caller assigns the result.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
