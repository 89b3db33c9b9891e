/*
 * Shows each video in a user's list as its cover image only, loaded from item.cover, with a
 * placeholder drawable while it loads or when it fails.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.VideoListEntity

/**
 * 个人主页-视频列表
 */
class UserVideoAdapter(context: Context, data: ArrayList<VideoListEntity>, layoutId: Int) :
        CommonAdapter<VideoListEntity>(context, data, layoutId) {

    override fun convertView(holder: ViewHolder, item: VideoListEntity, position: Int) {
        holder.setImageResourcesUrl(R.id.iv_user_video_item_image, item.cover, R.drawable.list_item_place_photo)
    }
}
