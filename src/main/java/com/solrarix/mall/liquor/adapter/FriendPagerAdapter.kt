package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.chat.ChatMsgFragment
import com.solrarix.mall.liquor.ui.friend.FriendCircleFragment
import com.solrarix.mall.liquor.ui.friend.FriendNearbyFragment
import com.solrarix.mall.liquor.ui.friend.FriendOrderFragment
import com.solrarix.mall.liquor.ui.friend.FriendVideoFragment

/**
 * 交友主页 adapter
 *
 */
class FriendPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * The count comes from this array: positions 0–3 map to the first four tabs.
     */
    private val mTab = arrayOf("附近", "视频", "聊天", "关注", "生活")

    /**
     * Position 4, and any index past it, opens the life services page; every page starts with an
     * empty Bundle.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> FriendNearbyFragment.newInstance(Bundle())
        1 -> FriendVideoFragment.newInstance(Bundle())
        2 -> ChatMsgFragment.newInstance(Bundle())
        3 -> FriendCircleFragment.newInstance(Bundle())
        else -> FriendOrderFragment.newInstance(Bundle())
    }

    override fun getCount(): Int = mTab.size
    override fun getPageTitle(position: Int): CharSequence? = mTab[position]
}
