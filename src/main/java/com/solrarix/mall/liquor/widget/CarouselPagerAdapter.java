package com.solrarix.mall.liquor.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless banner adapter: with more than one real page the pager gets a long run of pages that
 * repeat the real ones, and starts in its middle. Removed page views are handed back for reuse
 * (RecyclingPagerAdapter).
 */
public abstract class CarouselPagerAdapter<V extends ViewPager> extends RecyclingPagerAdapter {
    private static final int LOOPS = 1000;
    private final V mViewPager;

    public CarouselPagerAdapter(V viewPager) {
        mViewPager = viewPager;
    }

    public abstract int getCountOfVisual();

    public abstract View instantiateRealItem(View convertView, ViewGroup container, int position);

    @Override
    public int getCount() {
        int visual = getCountOfVisual();
        return visual > 1 ? visual * LOOPS : visual;
    }

    /** The first page of the middle loop, so the user can swipe either way from the start. */
    int getStartPosition() {
        int visual = getCountOfVisual();
        return visual > 1 ? visual * (LOOPS / 2) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        return instantiateRealItem(convertView, container, position % getCountOfVisual());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mViewPager != null && mViewPager.getAdapter() == this) {
            mViewPager.setCurrentItem(getStartPosition(), false);
        }
    }
}
