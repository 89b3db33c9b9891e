/*
 * Shows the preset card recharge amounts, one per row, each formatted with the formatDouble
 * extension and followed by 元. The rows carry no click handling here, so the host has to wire up
 * any selection.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.CardRechargeEntity

class CardRechargeAdapter(context: Context, data: ArrayList<CardRechargeEntity>, layoutId: Int) :
        CommonAdapter<CardRechargeEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: CardRechargeEntity, position: Int) {
        viewHolder.setText(R.id.tv_recharge_money, "${item.money.formatDouble()}元")
    }
}
