/*
 * Pages the life-service menu. menuList holds one inner list per page, and each page is a
 * five-column grid driven by a LifeServiceAdapter. Tapping a cell puts its entity into a Bundle
 * under "service_type" and posts a StartBrotherEvent carrying a new ServiceHomeFragment on the
 * RxBus, leaving navigation to the event's subscribers.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.fragmentation.BaseFragment
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.LifeServiceEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.service.ServiceHomeFragment
import com.solrarix.mall.liquor.widget.RecyclingPagerAdapter

/**
 * @describe 生活服务页 ViewPager Adapter
 */
class LifePagerAdapter(val context: Context) : RecyclingPagerAdapter() {

    var menuList: ArrayList<ArrayList<LifeServiceEntity>>? = null

    /**
     * converView may be a page recycled by RecyclingPagerAdapter, so only a null one is inflated.
     */
    override fun getView(position: Int, converView: View?, container: ViewGroup): View {
        var convertView = converView
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_life_service, null)
        }

        val rvLifeService = convertView!!.findViewById<RecyclerView>(R.id.rv_life_service)
        // A missing menuList gives an empty grid rather than a crash; getCount already returns 0
        // in that case.
        val list = menuList?.get(position) ?: ArrayList()
        // A new adapter and layout manager are set on every bind, even for a recycled view, so the
        // grid always shows the current page's list.
        val adapter = LifeServiceAdapter(context, list, R.layout.recycler_item_life_service)

        rvLifeService.layoutManager = GridLayoutManager(context, 5)
        rvLifeService.adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, itemPosition: Int) {
                // itemPosition indexes this page's inner list, not the whole menu.
                val item = adapter.getItem(itemPosition)
                val bundle = Bundle()
                bundle.putParcelable("service_type", item)
                RxBus.getDefault().post(StartBrotherEvent(ServiceHomeFragment.newInstance(bundle) as BaseFragment))
            }

        })

        return convertView
    }

    override fun getCount(): Int {
        return menuList?.size ?: 0
    }
}
