/*
 * Supplies a pager with three coupon list pages, whose tab titles come from mTab.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.wallet.CouponListFragment

/**
 * 优惠券列表viewpager Adapter
 */

class CouponPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val mTab = arrayOf("未使用", "已使用", "已过期")

    override fun getItem(position: Int): Fragment {

        val args = Bundle()
        // The type passed is the page index plus one, so tabs 0, 1 and 2 request types 1, 2 and 3;
        // a new fragment is built each time the pager asks for one.
        args.putInt("type", position + 1)
        return CouponListFragment.newInstance(args)
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTab[position]
    }
}
