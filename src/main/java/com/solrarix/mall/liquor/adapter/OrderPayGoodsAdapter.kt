/*
 * Shows one goods line inside an order-payment store row: the image with a placeholder, the name,
 * the quantity as "x" plus buyNum, and the price after "¥". Unlike the parent row's totals, the
 * price is not passed through formatDouble.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CarGoodsEntity

class OrderPayGoodsAdapter(
        context: Context, data: ArrayList<CarGoodsEntity>, layoutId: Int
) : CommonAdapter<CarGoodsEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: CarGoodsEntity, position: Int) {

        viewHolder.setImageResourcesUrl(R.id.iv_goods_image, item.picture, R.drawable.list_item_place_photo)

        // 商品名称
        viewHolder.setText(R.id.tv_goods_name, item.name)

        // 购买数量
        viewHolder.setText(R.id.tv_buy_amount, "x" + item.buyNum)

        // 价格
        viewHolder.setText(R.id.tv_price, "¥" + item.price)
    }
}
