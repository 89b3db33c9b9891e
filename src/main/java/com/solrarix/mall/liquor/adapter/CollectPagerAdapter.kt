/*
 * Pages between the goods-collection and store-collection fragments under two fixed tab titles.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.ui.collect.CollectGoodsFragment
import com.solrarix.mall.liquor.ui.collect.CollectStoreFragment

class CollectPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * The order and size of this array set both the page count and which position gets which
     * fragment.
     */
    private val mTab = arrayOf("商品收藏", "店铺收藏")

    override fun getItem(position: Int): Fragment? {
        // Each call builds a new fragment with an empty bundle; position 0 gets the goods fragment
        // and any other position the store fragment.
        val bundle = Bundle()
        return if (0 == position) CollectGoodsFragment.newInstance(bundle) else CollectStoreFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return mTab.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // A position outside 0..1 throws, as with any array index.
        return mTab[position]
    }
}
