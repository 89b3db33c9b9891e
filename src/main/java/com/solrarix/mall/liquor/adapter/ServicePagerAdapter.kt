/*
 * Pages three sorting tabs for the service list. Every page is a ServiceListFragment built with
 * "type" 1, ServiceListAdapter's default, which keeps its rows on the convertView layout.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.service.ServiceListFragment

class ServicePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val mTab = arrayOf("默认排序", "按评分", "按销量")

    override fun getItem(position: Int): Fragment {
        val arg = Bundle()
        // Tab position is not included, so each page gets the same arguments.
        arg.putInt("type", 1)
        return ServiceListFragment.newInstance(arg)
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTab[position]
    }

}
