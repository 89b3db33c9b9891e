/*
 * Renders each GroupGoodsEntity as a card showing its goods' image URL, name and ¥-prefixed price.
 * Both holder and item are nullable, so a null holder skips all binding.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GroupGoodsEntity

/**
 * @describe 主页 拼酒活动列表适配器
 */
open class HomeWineSpellGroupAdapter(context: Context, data: ArrayList<GroupGoodsEntity>, layoutId: Int) : CommonAdapter<GroupGoodsEntity>(context, data, layoutId) {

    override fun convertView(holder: ViewHolder?, item: GroupGoodsEntity?, position: Int) {

        holder?.setImageResourcesUrl(R.id.iv_image, item?.goods?.image, R.drawable.default_error)
        holder?.setText(R.id.tv_title, item?.goods?.name)
        // A null item or goods passes null to every setter, and the price text becomes "¥null".
        holder?.setText(R.id.tv_new_price, "¥" + item?.goods?.price)
    }
}
