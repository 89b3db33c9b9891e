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

        // Only the first kill activity is shown, so cellarKillActivityDbEntities must hold at
        // least one entry for every item.
        viewHolder.setImageResourcesUrl(R.id.iv_image, item.cellarKillActivityDbEntities[0].cellarCommodityDbEntity.picture, R.drawable.default_error)
        viewHolder.setText(R.id.tv_title, item.cellarKillActivityDbEntities[0].cellarCommodityDbEntity.commodityName)
        // The price is shown as "¥" followed by presentPrice, e.g. 99 becomes "¥99".
        viewHolder.setText(R.id.tv_new_price, "¥" + item.cellarKillActivityDbEntities[0].cellarCommodityDbEntity.presentPrice)
    }
}
