/*
 * Binds each string in the list straight into the tv_order_type text of its row, with no
 * formatting or click handling of its own.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

class OrderTypeAdapter(
        context: Context, data: ArrayList<String>, layoutId: Int
) : CommonAdapter<String>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.setText(R.id.tv_order_type, item)
    }
}
