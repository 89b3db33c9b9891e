/*
 * Two-tab pager for a service's details. Position 0 gets a ServiceContentFragment and every other
 * position a ServiceCommentFragment, each given an empty Bundle.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.service.ServiceCommentFragment
import com.solrarix.mall.liquor.ui.service.ServiceContentFragment

class ServiceInfoPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val mTab = arrayOf("服务", "评价")

    override fun getItem(position: Int): Fragment {
        val arg = Bundle()
        // getCount is 2, so the else branch serves only position 1. Any tab added to mTab would
        // also land in else.
        return when (position) {
            0 -> ServiceContentFragment.newInstance(arg)
            else -> ServiceCommentFragment.newInstance(arg)
        }
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTab[position]
    }

}
