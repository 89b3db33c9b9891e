/*
 * Supplies three order-list tabs, all, delivery and pickup. Each is a new OrderListFragment
 * created with an "order_type" argument.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.order.OrderListFragment

/**
 * 订单全部&配送&自提pager adapter
 */
class OrderPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val mTab = arrayOf("全部订单", "配送订单", "自提订单")

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // Positions map to types 0, 1 and 3, not 0 to 2. A position outside 0..2 would leave the
        // bundle without order_type.
        when {
            position == 0 -> bundle.putInt("order_type", 0)
            position == 1 -> bundle.putInt("order_type", 1)
            position == 2 -> bundle.putInt("order_type", 3)
        }
        return OrderListFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTab[position]
    }
}
