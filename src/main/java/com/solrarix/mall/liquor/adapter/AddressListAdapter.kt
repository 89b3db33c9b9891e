/*
 * Renders the user's saved addresses, each row showing contact name, phone, full address and a
 * default flag, and hands the row's taps to a ViewClickListener. The host has to register that
 * listener through setOnViewClickListener; until it does, taps on edit, default and delete do
 * nothing, because every call goes through the nullable listener. Delete first opens a
 * confirmation dialog, so deleteAddress runs only after the user confirms.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.AddressListEntity

class AddressListAdapter(context: Context, data: ArrayList<AddressListEntity>, layoutId: Int) :
        CommonAdapter<AddressListEntity>(context, data, layoutId) {

    private var listener: ViewClickListener? = null

    interface ViewClickListener {
        fun startAddressEditPage(item: AddressListEntity)
        fun setDefaultAddress(item: AddressListEntity)
        fun deleteAddress(item: AddressListEntity)
    }

    override fun convertView(viewHolder: ViewHolder, item: AddressListEntity, position: Int) {
        viewHolder.setText(R.id.tv_user_name, "联系人：${item.userName}")
        viewHolder.setText(R.id.tv_user_phone, item.phone)
        // Joins province, city, county, map address and street detail in that order, from the
        // largest region to the smallest, with no separators.
        viewHolder.setText(R.id.tv_user_address, "${item.provinceName}${item.cityName}${item.countyName}${item.mapAddress}${item.address}")
        // An isDefault of 1 marks the default address; any other value leaves the label
        // unselected.
        viewHolder.setTextSelected(R.id.tv_address_default, item.isDefault == 1)

        viewHolder.setOnClickListener(R.id.tv_address_default, View.OnClickListener {
            // Tapping the label on an address that is already the default is ignored, so
            // setDefaultAddress is requested only for non-default entries.
            if (item.isDefault == 1) return@OnClickListener
            listener?.setDefaultAddress(item)
        })

        viewHolder.setOnClickListener(R.id.tv_address_edit, View.OnClickListener {
            listener?.startAddressEditPage(item)
        })

        viewHolder.setOnClickListener(R.id.tv_address_delete, View.OnClickListener {
            IosAlertDialog(mContext).builder().setTitle("提示").setMsg("您确认要删除这条地址吗?")
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm)) {
                        listener?.deleteAddress(item)
                    }.show()
        })
    }

    /**
     * 设置子条目控件点击监听器
     */
    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }
}
