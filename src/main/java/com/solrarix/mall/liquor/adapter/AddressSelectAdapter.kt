/*
 * Renders addresses in a pick-one list, showing contact name, phone and the full address on one
 * line; this adapter attaches no click handling of its own.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.text.Html

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.AddressListEntity

class AddressSelectAdapter(context: Context, data: ArrayList<AddressListEntity>, layoutId: Int) :
    CommonAdapter<AddressListEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: AddressListEntity, position: Int) {
        viewHolder.setText(R.id.tv_user_name, "联系人：${item.userName}")
        viewHolder.setText(R.id.tv_user_phone, item.phone)
        // When isDefault is 1, a red [默认地址] tag goes in front through HTML font markup; otherwise
        // the font element is empty and only the address shows.
        viewHolder.setText(R.id.tv_user_address, Html.fromHtml("<font color='#fd595e'>${if (item.isDefault == 1) "[默认地址]" else ""}</font>${item.provinceName}${item.cityName}${item.countyName}${item.mapAddress}${item.address}"))
    }
}
