/*
 * Draws one star per entry by setting the star view's selected state from isFull;
 * GoodsCommentAdapter builds the five flags from a score, filling star i when the score is at
 * least i.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CommonMarkEntity

/**
 * Goods详情评价
 */
class GoodsCommentMarkAdapter(context: Context, data: ArrayList<CommonMarkEntity>, layoutId: Int)
    : CommonAdapter<CommonMarkEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: CommonMarkEntity, position: Int) {
        viewHolder.setSelected(R.id.iv_goods_mark, item.isFull)
    }
}
