/*
 * Renders each browsing-history entry as a product card showing the image URL with a placeholder,
 * the name, the current price and the old price struck through. A null goods makes each price read
 * "¥null".
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.MallHistoryEntity

/**
 * @describe 商城  历史记录适配器
 */
class MallHistoryAdapter(
        context: Context, data: ArrayList<MallHistoryEntity>, layoutId: Int
) : CommonAdapter<MallHistoryEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: MallHistoryEntity, position: Int) {

        viewHolder.setImageResourcesUrl(R.id.iv_image, item.goods?.image, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_title, item.goods?.name)
        viewHolder.setText(R.id.tv_new_price, "¥" + item.goods?.price)
        // The strike-through flag is OR-ed into the existing paint flags, so other flags stay set,
        // and repeating it on a recycled view changes nothing.
        viewHolder.getView<TextView>(R.id.tv_old_price).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        // %1s prints the argument as a string at least one character wide.
        viewHolder.getView<TextView>(R.id.tv_old_price).text = String.format("¥%1s", item.goods?.oldPrice)
    }
}
