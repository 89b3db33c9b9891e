/*
 * Serves pages from a fragment list; the page count and each page come straight from it, so a
 * position must be below the list size.
 */
package com.solrarix.mall.liquor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * Shared with the caller, not copied.
     */
    private final List<Fragment> mFragments;

    public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
