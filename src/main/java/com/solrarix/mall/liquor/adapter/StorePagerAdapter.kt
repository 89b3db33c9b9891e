/*
 * Pages a store's goods by classification, with one GoodsHomeFragment per entry in mClassifyList.
 * Each fragment receives the store type and its classification in a bundle. Because all pages are
 * reported as changed, replacing the list and notifying rebuilds the fragments.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

import com.solrarix.mall.liquor.model.GoodsClassifyEntity
import com.solrarix.mall.liquor.ui.mall.GoodsHomeFragment

/**
 * 店铺商品分类分页适配器
 */

class StorePagerAdapter(fm: FragmentManager, private val storeType: Int) : FragmentStatePagerAdapter(fm) {
    /**
     * Callers replace or fill this list and then notify the adapter. The page count and titles
     * come straight from it.
     */
    var mClassifyList: ArrayList<GoodsClassifyEntity> = arrayListOf()

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("store_type", storeType)
        bundle.putParcelable("goods_classify", mClassifyList[position])
        return GoodsHomeFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return mClassifyList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        val title = mClassifyList[position].title
        // A classification without a title falls back to "*酒".
        return title ?: "*酒"
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes every notifyDataSetChanged discard and recreate the fragments, so
        // stale pages do not survive a list change.
        return PagerAdapter.POSITION_NONE
    }
}
