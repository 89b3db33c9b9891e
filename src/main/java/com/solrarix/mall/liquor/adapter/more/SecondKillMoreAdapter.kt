/*
 * Fills one row of a timed-sale list from a KillListBean, taking the picture, name and
 * yuan-prefixed price from the commodity of a kill-activity entity inside the bean.
 */
package com.solrarix.mall.liquor.adapter.more

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.KillListBean

class SecondKillMoreAdapter(
        context: Context, data: ArrayList<KillListBean>?, layoutId: Int
) : CommonAdapter<KillListBean>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder?, item: KillListBean?, position: Int) {
        // Only the first activity entity is shown. The safe calls and firstOrNull() allow a null
        // or empty list.
        viewHolder?.setImageResourcesUrl(R.id.secondKillPic, item?.cellarKillActivityDbEntities?.firstOrNull()?.cellarCommodityDbEntity?.picture, R.drawable.default_error)
        viewHolder?.setText(R.id.secondKillName, item?.cellarKillActivityDbEntities?.firstOrNull()?.cellarCommodityDbEntity?.commodityName)
        // Each setter walks the same chain again, so all three views show the same entity's
        // commodity.
        viewHolder?.setText(R.id.secondKillPrice, "¥" + item?.cellarKillActivityDbEntities?.firstOrNull()?.cellarCommodityDbEntity?.presentPrice)
    }
}
