/*
 * Fills order-list goods rows with picture, name, cash price and quantity, plus one buy time that
 * the whole adapter shares.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.OrderGoodsEntity

/**
 * 订单列表商品适配器
 */
class OrderGoodsAdapter(
        context: Context,
        data: ArrayList<OrderGoodsEntity>,
        layoutId: Int
) : CommonAdapter<OrderGoodsEntity>(context, data, layoutId) {

    /**
     * One value for every row, read at bind time, so set it before the list is shown or refreshed.
     */
    var payTime: String? = null
    var isPicked = 0

    override fun convertView(viewHolder: ViewHolder, item: OrderGoodsEntity, position: Int) {

        viewHolder.setImageResourcesUrl(R.id.iv_goods_pic, item.picture, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)
        viewHolder.setText(R.id.tv_buy_time, payTime)
        // Unlike the detail adapter, a space follows the ¥ sign here.
        viewHolder.setText(R.id.tv_goods_price, "¥ " + item.price)
        viewHolder.setText(R.id.tv_buy_amount, "x" + item.buyNum)
    }

}
