/*
 * Binds a service provider row. The avatar and name come from the item, while the sale count,
 * price and duration are fixed literals, identical on every row.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.ServiceUserEntity

import java.util.ArrayList

class ServiceContentAdapter : CommonAdapter<ServiceUserEntity> {

    constructor(context: Context, data: ArrayList<ServiceUserEntity>?, layoutId: Int) : super(context, data, layoutId)

    override fun convertView(viewHolder: ViewHolder, item: ServiceUserEntity, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_user_head, item.headImage, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_service_name, item.userName)
        // None of these three texts read item fields, so changing the item's data does not change
        // them.
        viewHolder.setText(R.id.tv_service_sale_times, "已售23单")
        viewHolder.setText(R.id.tv_service_goods_price, "¥2289.0")
        viewHolder.setText(R.id.tv_service_time, " / 60分钟")
    }

}
