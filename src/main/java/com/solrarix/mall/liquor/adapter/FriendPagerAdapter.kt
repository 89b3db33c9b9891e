package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.chat.ChatMsgFragment
import com.solrarix.mall.liquor.ui.friend.FriendCircleFragment
import com.solrarix.mall.liquor.ui.friend.FriendNearbyFragment
import com.solrarix.mall.liquor.ui.friend.FriendVideoFragment

/**
 * 交友主页 adapter
 *
 */
class FriendPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * The count comes from this array: positions 0–2 map to the first three tabs.
     */
    private val mTab = arrayOf("附近", "视频", "聊天", "关注")

    /**
     * Position 3, and any index past it, opens the circle page; every page starts with an empty
     * Bundle.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> FriendNearbyFragment.newInstance(Bundle())
        1 -> FriendVideoFragment.newInstance(Bundle())
        2 -> ChatMsgFragment.newInstance(Bundle())
        else -> FriendCircleFragment.newInstance(Bundle())
    }

    override fun getCount(): Int = mTab.size
    override fun getPageTitle(position: Int): CharSequence? = mTab[position]
}
