/*
 * Binds each comment row under a short video with avatar, nick name, time, text and like count.
 * Like taps are passed to the public listener field, which callers assign directly and which may
 * stay null.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.VideoCommentEntity
import com.solrarix.mall.liquor.widget.VideoCommentDialog

/**
 * 短視頻詳情页评论
 */
class VideoCommentAdapter(context: Context, data: ArrayList<VideoCommentEntity>, layoutId: Int) :
    CommonAdapter<VideoCommentEntity>(context, data, layoutId) {

    /**
     * Set from outside after construction; while it is null, like taps are ignored.
     */
    var listener: VideoCommentDialog.VideoCommentListener? = null

    override fun convertView(holder: ViewHolder, item: VideoCommentEntity, position: Int) {
        holder.setCircleImageResourcesUrl(R.id.iv_portrait, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_nick_name, item.userName)
        holder.setText(R.id.tv_comment_time, item.createTime)
        holder.setText(R.id.tv_comment_content, item.content)
        // isThumb equal to 1 selects the like count text to show that the comment is already
        // liked.
        holder.setTextSelected(R.id.tv_list_thumb_num, item.isThumb == 1)
        holder.setText(R.id.tv_list_thumb_num, item.likeCount.toString())
        //点击点赞
        holder.setOnClickListener(R.id.tv_list_thumb_num) {
            if (listener != null) {
                listener!!.onCommentLike(item, position)
            }
        }
    }
}
