/*
 * Lists changes to a card's balance, with each row showing a description, a time and a signed
 * amount.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CardBillEntity

class CardBillAdapter(context: Context, data: ArrayList<CardBillEntity>, layoutId: Int) :
        CommonAdapter<CardBillEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: CardBillEntity, position: Int) {
        viewHolder.setText(R.id.tv_bill_title, item.changeDesc)
        viewHolder.setText(R.id.tv_bill_time, item.createTime)

        val money = item.changeCardBalance
        // Positive amounts mark the money view as selected and get an explicit plus sign, while
        // zero and negative amounts print as they are: 50 shows as +50 and -20 shows as -20.
        viewHolder.setTextSelected(R.id.tv_bill_money, money > 0)

        viewHolder.setText(R.id.tv_bill_money, if (money > 0) "+$money" else money.toString())
    }
}
