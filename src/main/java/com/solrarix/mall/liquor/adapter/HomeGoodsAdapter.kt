/*
 * Binds home goods cells from a GoodsListEntity: image with a placeholder, name, current price and
 * a struck-through old price.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsListEntity

/**
 * 首页商品适配器
 */
open class HomeGoodsAdapter(context: Context, data: ArrayList<GoodsListEntity>, layoutId: Int) : CommonAdapter<GoodsListEntity>(context, data, layoutId) {

    /**
     * Runs on each bind, overwriting every field of a recycled holder; unlike the group-buy
     * adapter it reads image, name, price and oldPrice.
     */
    override fun convertView(viewHolder: ViewHolder, item: GoodsListEntity, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_goods_avatar, item.image, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)
        viewHolder.setText(R.id.tv_goods_new_price, "¥" + item.price)
        val tvOldPrice = viewHolder.getView<TextView>(R.id.tv_old_price)
        val tp = tvOldPrice.paint
        // Adds the strike-through to the existing paint flags.
        tp.flags = tp.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // %1s pads oldPrice to at least one character, and a null value prints as null.
        tvOldPrice.text = String.format("¥%1s", item.oldPrice)
    }

}
