/*
 * Binds coupon rows with the amount, title, minimum-spend condition and validity period, and
 * reports receive taps to a listener typed from GoodsCouponDialog. receiveState 1 marks a coupon
 * that can still be received: the row is selected, the button reads the receive label, and only
 * then does a tap reach the listener. Any other value shows the received label and ignores taps.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.getTimeFormat5
import com.solrarix.mall.liquor.model.CouponListEntity
import com.solrarix.mall.liquor.widget.GoodsCouponDialog

/**
 * 优惠券适配器
 */
class GoodsCouponAdapter(context: Context, data: ArrayList<CouponListEntity>, layoutId: Int)
    : CommonAdapter<CouponListEntity>(context, data, layoutId) {

    var listener: GoodsCouponDialog.GoodsCouponListener? = null

    override fun convertView(viewHolder: ViewHolder, item: CouponListEntity, position: Int) {
        viewHolder.convertView.isSelected = item.receiveState == 1
        viewHolder.setText(R.id.tv_coupon_price, "¥" + formatDouble(item.money))
        viewHolder.setText(R.id.tv_coupon_title, item.title)
        viewHolder.setText(R.id.tv_coupon_condition, "满${formatDouble(item.fullMoney)}使用")
        //设置好起止时间
        val startTimestamp = item.startTimestamp
        val endTimestamp = item.endTimestamp
        // A zero start or end timestamp means no limit; both must be nonzero for the date range to
        // show.
        if (startTimestamp != 0L && endTimestamp != 0L) {
            val startTime = getTimeFormat5(startTimestamp)
            val endTime = getTimeFormat5(endTimestamp)
            viewHolder.setText(R.id.tv_expired_date, "有效期$startTime-$endTime")
        } else {
            viewHolder.setText(R.id.tv_expired_date, "有效期无限制")
        }
        viewHolder.setText(R.id.tv_receive_coupon, if (item.receiveState == 1) "领取" else "已领取")
        // The tap leaves the item unchanged, so the row keeps the receive label until receiveState
        // changes and the row is bound again.
        viewHolder.setOnClickListener(R.id.tv_receive_coupon, View.OnClickListener {
            if (item.receiveState == 1) {
                listener?.receiveStoreCoupon(item)
            }
        })
    }
}
