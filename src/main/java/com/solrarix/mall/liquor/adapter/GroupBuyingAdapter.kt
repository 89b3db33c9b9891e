/*
 * Binds group-buying entries to rows: the image and name come from the nested goods, while the
 * joined count and the group price come from the entry itself.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GroupGoodsEntity

class GroupBuyingAdapter(context: Context, data: ArrayList<GroupGoodsEntity>, layoutId: Int) : CommonAdapter<GroupGoodsEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: GroupGoodsEntity, position: Int) {
        // goods may be null, and then null is passed for both the image and the name; the drawable
        // is the placeholder image.
        viewHolder.setImageResourcesUrl(R.id.iv_goods_image, item.goods?.image, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.goods?.name)
        viewHolder.setText(R.id.tv_buy_amount, "已有${item.hasGroupNumber}人拼团")
        viewHolder.setText(R.id.tv_goods_price, "¥${item.groupPrice}")
    }

}
