/*
 * Supplies two order-list tabs, flash sale and bargain. Each tab is a new OrderListFragment that
 * receives its type through the "order_type" bundle key.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.order.OrderListFragment

/**
 * 秒杀&砍价订单pager adapter
 */
class OrderMorePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val mTab = arrayOf("秒杀订单", "砍价订单")

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // Page 0 maps to order type 5 and any other page to 6; getCount limits positions to 0 and
        // 1.
        bundle.putInt("order_type", if (position == 0) 5 else 6)
        return OrderListFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTab[position]
    }
}
