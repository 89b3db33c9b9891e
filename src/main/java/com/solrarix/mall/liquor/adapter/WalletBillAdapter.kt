/*
 * Binds each wallet bill row with its description, time and signed amount; a positive
 * changeBalance selects the money text and gets a leading plus sign.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.WalletBillEntity

class WalletBillAdapter(context: Context, data: ArrayList<WalletBillEntity>, layoutId: Int) :
        CommonAdapter<WalletBillEntity>(context, data, layoutId) {

    override fun convertView(holder: ViewHolder, item: WalletBillEntity, position: Int) {

        holder.setText(R.id.tv_bill_title, item.changeDesc)
        holder.setText(R.id.tv_bill_time, item.createTime)
        holder.setTextSelected(R.id.tv_bill_money, item.changeBalance > 0.0)
        // The sign is added only for positive values: 12.5 shows "+12.5", -3.0 shows "-3.0" and
        // 0.0 shows "0.0".
        holder.setText(R.id.tv_bill_money, if (item.changeBalance > 0.0) "+" + item.changeBalance else item.changeBalance.toString())

    }
}
