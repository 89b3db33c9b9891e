/*
 * Fills one row of a bargain-activity list from a CrazyListBean, taking the picture, name and
 * price from the nested cellarCommodityDbEntity and adding a line with the participant count.
 */
package com.solrarix.mall.liquor.adapter.more

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CrazyListBean

class CrazyBargainMoreAdapter(
        context: Context, data: ArrayList<CrazyListBean>, layoutId: Int
) : CommonAdapter<CrazyListBean>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder?, item: CrazyListBean?, position: Int) {
        // If the item or its nested entity is null, each of the first three setters receives null.
        viewHolder?.setImageResourcesUrl(R.id.crazyPic, item?.cellarCommodityDbEntity?.picture, R.drawable.default_error)
        viewHolder?.setText(R.id.crazyName, item?.cellarCommodityDbEntity?.commodityName)
        viewHolder?.setText(R.id.crazyPrice, "¥" + item?.cellarCommodityDbEntity?.presentPrice)
        // For example, a bargainingParticipation of 12 gives 已有12人参加活动.
        viewHolder?.setText(R.id.crazyNumber, "已有" + item?.bargainingParticipation + "人参加活动")
    }
}
