/*
 * Provides two pages for a user's profile, posts at position 0 and videos at every other position.
 * Each page is a new fragment whose Bundle carries userId under "user_id". userId is read when
 * getItem runs, so it has to be set before the pager creates its pages.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.friend.UserDynamicFragment
import com.solrarix.mall.liquor.ui.friend.UserVideoFragment

/**
 * 用户详情 adapter
 *
 */
class FriendInfoPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val mTab = arrayOf("他的动态", "他的视频")
    var userId: String? = null

    override fun getItem(position: Int): Fragment {
        val args = Bundle()
        args.putString("user_id", userId)
        return if (position == 0) {
            UserDynamicFragment.newInstance(args)
        } else {
            UserVideoFragment.newInstance(args)
        }
    }

    override fun getCount(): Int = mTab.size
    override fun getPageTitle(position: Int): CharSequence? = mTab[position]
}
