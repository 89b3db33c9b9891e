/*
 * Binds each video entry's cover into its row and, in edit mode, shows a check toggle whose state
 * is kept on the entity's own isSelected flag, so the caller reads selection back from the data
 * list.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.VideoListEntity

class MyVideoAdapter(
        context: Context,
        data: ArrayList<VideoListEntity>,
        layoutId: Int
) : CommonAdapter<VideoListEntity>(context, data, layoutId) {

    /**
     *  是否处于编辑状态
     */
    var isEdit: Boolean = false

    override fun convertView(viewHolder: ViewHolder, item: VideoListEntity, position: Int) {

        viewHolder.setImageResourcesUrl(R.id.iv_video_poster, item.cover, R.drawable.list_item_place_photo)

        viewHolder.setVisible(R.id.iv_check, isEdit)
        viewHolder.setSelected(R.id.iv_check, item.isSelected)
        // Flips the item captured by this bind and redraws only this check view, without notifying
        // the adapter.
        viewHolder.setOnClickListener(R.id.iv_check) {
            item.isSelected = !item.isSelected
            viewHolder.setSelected(R.id.iv_check, item.isSelected)
        }
    }
}
