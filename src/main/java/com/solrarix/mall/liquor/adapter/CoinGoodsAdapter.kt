/*
 * Binds coin-priced goods rows, each with an image that has a placeholder, a name and a price
 * followed by a smaller two-character currency suffix.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsListEntity

class CoinGoodsAdapter(context: Context, data: ArrayList<GoodsListEntity>?, @LayoutRes layoutId: Int)
    : CommonAdapter<GoodsListEntity>(context, data, layoutId) {


    override fun convertView(viewHolder: ViewHolder, item: GoodsListEntity, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_goods_photo, item.image, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)

        SpannableString("${item.pointsPrice}酒币").let {
            // The span covers the last two characters, which are the "酒币" suffix, at 75% size; a
            // price of 120 gives "120酒币" with characters 3 to 5 shrunk.
            it.setSpan(RelativeSizeSpan(0.75f), it.length - 2, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            viewHolder.setText(R.id.tv_goods_price, it)
        }
    }


}
