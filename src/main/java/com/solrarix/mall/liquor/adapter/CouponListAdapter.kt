/*
 * Binds a user's coupon to a list row, showing its title, amount, spending threshold and validity
 * period.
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
 * 优惠券列表Adapter
 */

class CouponListAdapter(context: Context, data: ArrayList<UserCouponEntity>,
                        layoutId: Int) : CommonAdapter<UserCouponEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: UserCouponEntity, position: Int) {
        // A usingState of 0 marks the row as selected, which lets the layout style that state
        // differently.
        viewHolder.convertView.isSelected = item.usingState == 0

        val coupon = item.coupon
        viewHolder.setText(R.id.tv_coupon_title, coupon?.title)
        viewHolder.setText(R.id.tv_coupon_price, "¥${formatDouble(coupon?.money)}")
        viewHolder.setText(R.id.tv_coupon_condition, "满${formatDouble(coupon?.fullMoney)}使用")

        // A missing coupon or timestamp becomes 0, and a 0 at either end shows the period as
        // unlimited; for example, a start of 0 with any end still prints 有效期无限制.
        val startTime = coupon?.startTimestamp ?: 0L
        val endTime = coupon?.endTimestamp ?: 0L

        if (startTime == 0L || endTime == 0L) {
            viewHolder.setText(R.id.tv_expired_date, "有效期无限制")
        } else {
            viewHolder.setText(R.id.tv_expired_date, "有效期${getTimeFormat5(startTime)}-${getTimeFormat5(endTime)}")
        }
    }
}
