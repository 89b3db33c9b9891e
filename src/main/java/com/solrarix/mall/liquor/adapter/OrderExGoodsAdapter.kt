/*
 * Fills the rows of a points order: each goods entry shows its picture, name, quantity and its
 * pointsPrice followed by the 酒币 unit instead of a cash price.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.OrderGoodsEntity

/**
 * 订单列表积分订单适配器
 */
class OrderExGoodsAdapter(
        context: Context,
        data: ArrayList<OrderGoodsEntity>,
        layoutId: Int
) : CommonAdapter<OrderGoodsEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: OrderGoodsEntity, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_goods_pic, item.picture, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)
        // pointsPrice is turned into a string and given a suffix, e.g. 120 shows "120酒币", with no
        // ¥ sign as in the cash adapters.
        viewHolder.setText(R.id.tv_goods_price, item.pointsPrice.toString() + "酒币")
        viewHolder.setText(R.id.tv_buy_amount, "x" + item.buyNum)
    }
}
