/*
 * Shows each image URL of a post in its own cell, passing list_item_place_photo as the placeholder
 * resource.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

/**
 * 动态图片
 */

class DynamicImageAdapter(context: Context, data: List<String>, layoutId: Int) : CommonAdapter<String>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: String, position: Int) {

        viewHolder.setImageResourcesUrl(R.id.iv_dynamic_image, item,
                R.drawable.list_item_place_photo)
    }
}
