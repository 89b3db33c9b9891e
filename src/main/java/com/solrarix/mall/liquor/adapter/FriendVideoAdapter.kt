/*
 * Binds each video entry to a list row: a player thumbnail, the poster's avatar, the like, comment
 * and share counts, the title and the introduction. Taps on the avatar, comment and like buttons
 * go to one listener that the host sets through setOnViewClickListener. The like tap also flips
 * the item's like flag and count in place and redraws the row right away, without waiting on the
 * listener. Share opens a share dialog built from the item's title and cover and a register link
 * that carries the current user id.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.model.VideoListEntity
import com.solrarix.mall.liquor.widget.CommonShareDialog
import com.solrarix.mall.liquor.widget.TXVodPlayer.TXSVideoPlayer

class FriendVideoAdapter(context: Context, data: ArrayList<VideoListEntity>, layoutId: Int) : CommonAdapter<VideoListEntity>(context, data, layoutId) {

    /**
     * Stays null until setOnViewClickListener runs; until then avatar and comment taps do nothing,
     * and the like tap only changes local state.
     */
    private var listener: ViewClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: VideoListEntity, position: Int) {
        val player: TXSVideoPlayer = viewHolder.getView(R.id.video_player)

        player.setVideoThumbnail(item.cover)
        viewHolder.setCircleImageResourcesUrl(R.id.iv_user_pic, item.headImage, R.drawable.ic_user_avatar_default)
        // Only isThumb == 1 counts as liked for display; any other value shows the button
        // unselected.
        viewHolder.setTextSelected(R.id.tv_like, item.isThumb == 1)
        viewHolder.setText(R.id.tv_like, item.thumbNumber.toString())
        viewHolder.setText(R.id.tv_comment, item.commentNumber.toString())
        viewHolder.setText(R.id.tv_share, item.shareNumber.toString())
        viewHolder.setText(R.id.tv_video_title, item.title)
        viewHolder.setText(R.id.tv_limit_content, item.introduction)

        viewHolder.setOnClickListener(R.id.iv_user_pic, View.OnClickListener {
            listener?.startUserInfoPage(item)
        })

        viewHolder.setOnClickListener(R.id.tv_like, View.OnClickListener {
            // The listener is called before the toggle below, so at call time the item still holds
            // its old values; e.g. isThumb 0 and thumbNumber 12 are passed in, and the item then
            // becomes 1 and 13.
            listener?.videoLike(item)
            val like = item.isThumb
            val likeCount = item.thumbNumber
            // Only 0 is treated as not liked, so any other value, including unexpected ones,
            // becomes 0 and lowers the count by one.
            item.isThumb = if (like == 0) 1 else 0
            item.thumbNumber = if (like == 0) likeCount + 1 else likeCount - 1
            viewHolder.setTextSelected(R.id.tv_like, item.isThumb == 1)
            viewHolder.setText(R.id.tv_like, item.thumbNumber.toString())
        })

        viewHolder.setOnClickListener(R.id.tv_comment, View.OnClickListener {
            listener?.startVideoCommentDialog(item)
        })

        viewHolder.setOnClickListener(R.id.tv_share, View.OnClickListener {
            CommonShareDialog(mContext).builder()
                    .setActionUrl("http://203.0.113.54:8080/h5/index.html#/register?shareMemberId=${UserDataUtil.userId}")
                    .setShareTitle(getString(R.string.app_name))
                    .setSmallTitle(item.title)
                    .setPhotoUrl(item.cover)
                    .setCanceledOnTouchOutside(false)
                    .show()
        })
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    interface ViewClickListener {
        /**
         * 视频点赞
         */
        fun videoLike(item: VideoListEntity)

        /**
         * 视频评论
         */
        fun startVideoCommentDialog(item: VideoListEntity)

        /**
         * 进入用户的首页
         */
        fun startUserInfoPage(item: VideoListEntity)
    }
}
