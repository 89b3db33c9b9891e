/*
 * Shows each classify entry's title as a row and marks the text selected when the entry's
 * isSelected is true; the flag is read only at bind time, so a change shows once the row is bound
 * again.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsClassifyEntity

class GoodsClassifyAdapter(context: Context, data: ArrayList<GoodsClassifyEntity>, layoutId: Int) : CommonAdapter<GoodsClassifyEntity>(context, data, layoutId) {
    override fun convertView(viewHolder: ViewHolder, item: GoodsClassifyEntity, position: Int) {
        viewHolder.setText(R.id.tv_classify_title, item.title)
        viewHolder.setTextSelected(R.id.tv_classify_title, item.isSelected)
    }
}
