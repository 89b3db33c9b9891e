/*
 * Binds coin-bill rows, each with a description, a time and a signed coin change.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CoinBillEntity

class CoinBillAdapter(context: Context, data: ArrayList<CoinBillEntity>, @LayoutRes layoutId: Int)
    : CommonAdapter<CoinBillEntity>(context, data, layoutId) {


    override fun convertView(viewHolder: ViewHolder, item: CoinBillEntity, position: Int) {
        viewHolder.setText(R.id.tv_bill_title, item.changeDesc)
        viewHolder.setText(R.id.tv_bill_time, item.createTime)

        val changeCoin = item.changeCoin
        // Only positive amounts get the selected state and a "+" prefix; 5 shows "+5", -3 shows
        // "-3", and 0 shows "0" unselected.
        viewHolder.setTextSelected(R.id.tv_bill_coin, changeCoin > 0)
        viewHolder.setText(R.id.tv_bill_coin, if (changeCoin > 0) "+$changeCoin" else "$changeCoin")
    }

}
