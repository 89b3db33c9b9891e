/*
 * Binds one store card in a store list with the store's rounded photo, name, address, two
 * promotion labels and a self-pickup or delivery tag, all read from a StoreListEntity.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.StoreListEntity

/**
 * 店铺列表适配器
 */

open class StoreListAdapter(context: Context, data: ArrayList<StoreListEntity>?, layoutId: Int)
    : CommonAdapter<StoreListEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: StoreListEntity, position: Int) {
        viewHolder.setRoundImageResourcesUrl(R.id.iv_store_photo, item.image, R.drawable.list_item_place_photo, 8)
        viewHolder.setText(R.id.tv_title, item.name)
        viewHolder.setText(R.id.tv_address, "地址：" + item.address)
        // The full-reduction label joins the threshold amount and the reduction amount around "减".
        viewHolder.setText(R.id.tv_store_youhui_1, formatDouble(item.fullMoney.toDouble()).toString() + "减" + formatDouble(item.reduceMoney.toDouble()).toString())
        // The discount value is divided by ten before formatting and then followed by "折".
        viewHolder.setText(R.id.tv_store_youhui_2, formatDouble((item.discount / 10).toDouble()).toString() + "折")

        // Only a supportSelfTake of 0 shows self-pickup. A null value or any other value shows
        // delivery.
        viewHolder.setText(R.id.tv_store_type, if (item.supportSelfTake != null && item.supportSelfTake!!.toInt() == 0) "支持自取" else "需要配送")
    }
}
