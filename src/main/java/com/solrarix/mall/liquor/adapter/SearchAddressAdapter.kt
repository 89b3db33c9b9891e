/*
 * Binds each AMap input Tip into a row that shows its name and address, with no click handling of
 * its own.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.amap.api.services.help.Tip
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

class SearchAddressAdapter(
        context: Context, data: ArrayList<Tip>, layoutId: Int
) : CommonAdapter<Tip>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: Tip, position: Int) {
        viewHolder.setText(R.id.tv_address_name, item.name)
        viewHolder.setText(R.id.tv_address_detail, item.address)
    }
}
