/*
 * Fills one row of a booking-commodity list: convertView copies an item's picture URL, name and
 * present price into the row's views, with the price prefixed by the yuan sign.
 */
package com.solrarix.mall.liquor.adapter.more

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.BookingCommodityBean

class BookingCommodityMoreAdapter(
        context: Context, data: List<BookingCommodityBean>, layoutId: Int
) : CommonAdapter<BookingCommodityBean>(context, data, layoutId) {

    /**
     * A null holder skips every setter, and a null item passes null values to them.
     */
    override fun convertView(viewHolder: ViewHolder?, item: BookingCommodityBean?, position: Int) {
        viewHolder?.setImageResourcesUrl(R.id.bookingCommodityPic, item?.picture, R.drawable.default_error)
        viewHolder?.setText(R.id.bookingCommodityMoreName, item?.commodityName)
        viewHolder?.setText(R.id.bookingCommodityMorePrice, "¥" + item?.presentPrice)
    }
}
