/*
 * Binds one comment on a post to a row, showing the commenter's avatar with a default image, the
 * nickname, the time and the text.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.getTimeFormatDynamic
import com.solrarix.mall.liquor.getTimeStamp
import com.solrarix.mall.liquor.model.DynamicCommentEntity

/**
 * 动态评论列表Adapter
 */

class DynamicCommentAdapter(context: Context, data: ArrayList<DynamicCommentEntity>,
                            layoutId: Int) : CommonAdapter<DynamicCommentEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: DynamicCommentEntity, position: Int) {

        viewHolder.setCircleImageResourcesUrl(R.id.iv_im_avatar,
                item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_im_name, item.nickname)
        // createTime is turned into a timestamp by getTimeStamp, and that timestamp is then
        // formatted for display by getTimeFormatDynamic.
        viewHolder.setText(R.id.tv_comment_time, getTimeFormatDynamic(getTimeStamp(item.createTime)))
        viewHolder.setText(R.id.tv_comment_content, item.content)
    }
}
