/*
 * Supplies two tabbed pages. Position 0 builds a MyDynamicFragment and every other position a
 * MyVideoFragment, each from a fresh empty Bundle. The page count and titles both come from mTab,
 * so adding a page means adding a title here and a branch in getItem.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.friend.MyDynamicFragment
import com.solrarix.mall.liquor.ui.friend.MyVideoFragment

/**
 * @describe 我的动态和视频 pagerAdapter
 */
class IssuePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val mTab = arrayOf("我的动态", "我的视频")

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        return if (position == 0) {
            MyDynamicFragment.newInstance(bundle)
        } else {
            MyVideoFragment.newInstance(bundle)
        }
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTab[position]
    }
}
