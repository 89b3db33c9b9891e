/*
 * Binds group-buy goods cells: picture, name, current price and a struck-through original price,
 * each taken straight from a BookingCommodityBean.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.BookingCommodityBean

/**
 * 团购商品适配器
 */
open class HomeBookingCommodityAdapter(context: Context, data: ArrayList<BookingCommodityBean>, layoutId: Int) : CommonAdapter<BookingCommodityBean>(context, data, layoutId) {

    /**
     * Runs on every bind, so each field is overwritten when a holder is recycled.
     */
    override fun convertView(viewHolder: ViewHolder, item: BookingCommodityBean, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_goods_avatar, item.picture, R.drawable.default_error)
        viewHolder.setText(R.id.tv_goods_name, item.commodityName)
        viewHolder.setText(R.id.tv_goods_new_price, "¥" + item.presentPrice)
        val tvOldPrice = viewHolder.getView<TextView>(R.id.tv_old_price)
        // Setting the flag again on a recycled view changes nothing, because OR with a bit that is
        // already set keeps it set.
        val tp = tvOldPrice.paint
        // The strike-through is added to the existing paint flags.
        tp.flags = tp.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // %1s pads the original price to at least one character, and a null price prints as null.
        tvOldPrice.text = String.format("¥%1s", item.originalPrice)
    }
}
