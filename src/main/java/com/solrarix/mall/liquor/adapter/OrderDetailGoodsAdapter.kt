/*
 * Fills one order-detail row per goods entry with its picture, name, quantity and cash price. Each
 * row is set from its item alone, and the adapter keeps no state of its own.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.OrderGoodsEntity

/**
 * 订单详情商品列表
 */
class OrderDetailGoodsAdapter(
        context: Context,
        data: ArrayList<OrderGoodsEntity>,
        layoutId: Int
) : CommonAdapter<OrderGoodsEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: OrderGoodsEntity, position: Int) {

        viewHolder.setImageResourcesUrl(R.id.iv_goods_pic, item.picture, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)
        // The prefixes are plain concatenation, e.g. buyNum 2 shows "x2", and the price appears
        // after ¥ as given, with no rounding here.
        viewHolder.setText(R.id.tv_buy_amount, "x" + item.buyNum)

        viewHolder.setText(R.id.tv_goods_price, "¥" + item.price)
    }
}
