/*
 * Shows the goods on offer for bargaining, with each row built from the nested goods' image and
 * name and the bargain starting price.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.BargainGoodsEntity

class BargainListAdapter(context: Context, data: ArrayList<BargainGoodsEntity>, layoutId: Int) :
    CommonAdapter<BargainGoodsEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: BargainGoodsEntity, position: Int) {
        // goods is nullable, so image and name are read with safe calls, while the price comes
        // from the outer item and always shows.
        item.goods.let {
            viewHolder.setImageResourcesUrl(R.id.iv_goods_image, it?.image, R.drawable.list_item_place_photo)
            viewHolder.setText(R.id.tv_goods_title, it?.name)
            viewHolder.setText(R.id.tv_goods_price, "¥${item.bargainingInitialPrice}")
        }
    }
}
