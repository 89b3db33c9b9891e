/*
 * Binds bargain goods cells from the commodity nested in each CrazyListBean, showing its picture,
 * name and current price but no original price.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CrazyListBean

/**
 * 疯狂砍价商品适配器
 */
open class HomeCrazyBargainingAdapter(context: Context, data: ArrayList<CrazyListBean>, layoutId: Int) : CommonAdapter<CrazyListBean>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: CrazyListBean, position: Int) {
        // Every field is read through cellarCommodityDbEntity, so each cell depends on that nested
        // object being present.
        viewHolder.setImageResourcesUrl(R.id.iv_goods_avatar, item.cellarCommodityDbEntity.picture, R.drawable.default_error)
        viewHolder.setText(R.id.tv_goods_name, item.cellarCommodityDbEntity.commodityName)
        viewHolder.setText(R.id.tv_goods_new_price, "¥" + item.cellarCommodityDbEntity.presentPrice)
    }
}
