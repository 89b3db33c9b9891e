/*
 * Binds one life-service menu cell, showing the entry's drawable resource image and its title.
 * LifePagerAdapter builds one of these adapters per page inside a five-column grid.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.LifeServiceEntity

/**
 * @describe 业务内容
 */
class LifeServiceAdapter(
        context: Context, data: ArrayList<LifeServiceEntity>, layoutId: Int
) : CommonAdapter<LifeServiceEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: LifeServiceEntity, position: Int) {
        viewHolder.setImageResource(R.id.iv_service_image, item.image)
        viewHolder.setText(R.id.tv_service_title, item.title)
    }
}
