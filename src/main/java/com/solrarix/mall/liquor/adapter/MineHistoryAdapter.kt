/*
 * Binds browsing-history rows from the goods nested in each entry: its image with a placeholder,
 * its name, its current price with a ¥ prefix, and its old price drawn struck through.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.MallHistoryEntity

/**
 * 浏览历史
 */
class MineHistoryAdapter(
    context: Context,
    data: ArrayList<MallHistoryEntity>,
    layoutId: Int
) : CommonAdapter<MallHistoryEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: MallHistoryEntity, position: Int) {
        val goods = item.goods
        viewHolder.setImageResourcesUrl(
            R.id.iv_mine_history, goods?.image, R.drawable.list_item_place_photo
        )
        viewHolder.setText(R.id.tv_mine_history_name, goods?.name)
        viewHolder.setText(R.id.tv_mine_history_price, "¥${goods?.price}")
        val tvHistoryOldPrice = viewHolder.getView<View>(R.id.tv_old_price) as TextView
        // OR-ing the strike-through flag into the existing paint flags keeps the other flags, and
        // a recycled row that already has the flag is left unchanged.
        tvHistoryOldPrice.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        tvHistoryOldPrice.text = String.format("¥%1s", goods?.oldPrice)
    }
}
