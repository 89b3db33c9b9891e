/*
 * Binds each activity entry as a single image loaded from its activityPhotos, with a placeholder;
 * HomeActiveAdapter creates it and chooses the layout and click handling.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.ActiveListEntity

/**
 * 活动小项
 */
class HomeActiveListAdapter(context: Context, data: ArrayList<ActiveListEntity>, layoutId: Int) : CommonAdapter<ActiveListEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: ActiveListEntity, position: Int) {
        // Only the image is set, so the same binding serves both the big and small layouts.
        viewHolder.setImageResourcesUrl(R.id.iv_active_avatar, item.activityPhotos, R.drawable.list_item_place_photo)
    }

}
