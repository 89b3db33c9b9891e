package com.solrarix.mall.liquor.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner adapter: with more than one real page the pager gets a long run of pages that
 * repeat the real ones, and starts in its middle. Removed page views are handed back for reuse.
 */
public abstract class CarouselPagerAdapter<V extends ViewPager> extends PagerAdapter {
    private static final int LOOPS = 1000;
    private final V mViewPager;
    private final List<View> mRecycled = new ArrayList<>();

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
    public Object instantiateItem(ViewGroup container, int position) {
        View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
        View view = instantiateRealItem(convert, container, position % getCountOfVisual());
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
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mViewPager != null && mViewPager.getAdapter() == this) {
            mViewPager.setCurrentItem(getStartPosition(), false);
        }
    }
}
