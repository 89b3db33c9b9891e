/*
 * Renders each KillListBean on the home page as a card with a picture, name and current price. All
 * three come from the commodity of the entry's first kill activity, and any later activities are
 * ignored. The class is open so it can be subclassed.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.KillListBean

/**
 * @describe 主页 秒杀列表适配器
 */
open class HomeSecondsKillAdapter(context: Context, data: ArrayList<KillListBean>, layoutId: Int) : CommonAdapter<KillListBean>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: KillListBean, position: Int) {

        // Only the first kill activity is shown; firstOrNull() allows a null or empty list.
        viewHolder.setImageResourcesUrl(R.id.iv_image, item.cellarKillActivityDbEntities?.firstOrNull()?.cellarCommodityDbEntity?.picture, R.drawable.default_error)
        viewHolder.setText(R.id.tv_title, item.cellarKillActivityDbEntities?.firstOrNull()?.cellarCommodityDbEntity?.commodityName)
        // If the list is empty or any link in the chain is null, the expression yields null and
        // string concatenation shows "¥null".
        viewHolder.setText(R.id.tv_new_price, "¥" + item.cellarKillActivityDbEntities?.firstOrNull()?.cellarCommodityDbEntity?.presentPrice)
    }
}
