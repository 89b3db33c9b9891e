/*
 * Lists service category names, writing each string unchanged into the tv_service_type text view
 * of its row.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

import java.util.ArrayList

/**
 * 服务分类列表适配器
 *
 */

class ServiceTypeAdapter : CommonAdapter<String> {

    constructor(context: Context, data: ArrayList<String>, layoutId: Int) : super(context, data, layoutId)

    override fun convertView(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.setText(R.id.tv_service_type, item)
    }
}
