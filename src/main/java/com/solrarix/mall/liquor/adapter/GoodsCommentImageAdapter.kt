/*
 * Loads each comment picture URL into a rounded image view with corner value 8 and the list
 * placeholder as fallback; GoodsCommentAdapter uses it for its three-column picture grid.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

/**
 * 评论图片
 */
class GoodsCommentImageAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : CommonAdapter<String>(context, data, layoutId) {
    override fun convertView(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.setRoundImageResourcesUrl(R.id.iv_comment_image, item, R.drawable.list_item_place_photo, 8)
    }
}
