/*
 * Base PagerAdapter that keeps views of destroyed pages in a pool and gives one back to getView as
 * convertView when a page is created. Each page's key object is its view, which is why
 * isViewFromObject compares identity.
 */
package com.solrarix.mall.liquor.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose pages come from getView, like a list adapter: views of removed pages are
 * passed back as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * Views removed from the container and waiting to be reused; the list grows by one for each
     * destroyed page not yet reused.
     */
    private final List<View> mRecycled = new ArrayList<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the most recently removed view; with an empty pool getView receives null and must
        // inflate.
        View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
        View view = getView(position, convert, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, and the
        // destroyed views go to the pool.
        return POSITION_NONE;
    }
}
