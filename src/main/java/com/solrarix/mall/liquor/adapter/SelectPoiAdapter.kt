/*
 * Binds each map point of interest's title and snippet into a row's name and detail text views.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.amap.api.services.core.PoiItem
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

import java.util.ArrayList

class SelectPoiAdapter : CommonAdapter<PoiItem> {

    constructor(context: Context, data: ArrayList<PoiItem>, layoutId: Int) : super(context, data, layoutId)

    override fun convertView(viewHolder: ViewHolder, item: PoiItem, position: Int) {
        viewHolder.setText(R.id.tv_address_name, item.title)
        viewHolder.setText(R.id.tv_address_detail, item.snippet)
    }

}
