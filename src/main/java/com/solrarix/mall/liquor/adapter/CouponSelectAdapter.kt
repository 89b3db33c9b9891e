/*
 * Binds coupons in a pick list and marks each one usable or not against the order amount in
 * goodsMoney. The caller must set goodsMoney and refresh the list before the rows reflect it.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.getTimeFormat5
import com.solrarix.mall.liquor.model.UserCouponEntity

/**
 * 选择优惠券列表Adapter
 */

class CouponSelectAdapter(context: Context, data: ArrayList<UserCouponEntity>,
                          layoutId: Int) : CommonAdapter<UserCouponEntity>(context, data, layoutId) {

    var goodsMoney = 0.0

    override fun convertView(viewHolder: ViewHolder, item: UserCouponEntity, position: Int) {
        val coupon = item.coupon
        val fullMoney = coupon?.fullMoney ?: 0.0
        // A coupon is usable only if its threshold is above 0 and goodsMoney reaches it: with
        // fullMoney 100, a goodsMoney of 100 qualifies and 99.9 does not. A coupon with no
        // threshold, or with fullMoney 0, is never usable here.
        val isUsable = fullMoney > 0 && goodsMoney >= fullMoney
        viewHolder.convertView.isSelected = isUsable

        viewHolder.setText(R.id.tv_coupon_title, coupon?.title)
        viewHolder.setText(R.id.tv_coupon_condition, "满${formatDouble(coupon?.fullMoney)}使用")
        viewHolder.setText(R.id.tv_coupon_price, "¥${formatDouble(coupon?.money)}")

        val startTime = coupon?.startTimestamp ?: 0L
        val endTime = coupon?.endTimestamp ?: 0L
        if (startTime == 0L || endTime == 0L) {
            viewHolder.setText(R.id.tv_expired_date, "有效期无限制")
        } else {
            viewHolder.setText(R.id.tv_expired_date, "有效期${getTimeFormat5(startTime)}-${getTimeFormat5(endTime)}")
        }

        viewHolder.setText(R.id.tv_receive_coupon, if (isUsable) "去使用" else "不可用")
        // The check mark follows the item's own isSelected flag, whether or not the coupon is
        // usable.
        viewHolder.setVisible(R.id.iv_check, item.isSelected)
    }
}
