/*
 * Renders one goods row in search results: the photo by URL with a placeholder, the name with the
 * search term tinted, the current price, and a struck-through old price. Every bind reads keyword
 * afresh, so changing it only affects rows bound afterwards.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsListEntity

import java.util.ArrayList

class SearchResultGoodsAdapter : CommonAdapter<GoodsListEntity> {

    /**
     * Term to tint in goods names, matched case-sensitively by contains and indexOf.
     */
    var keyword: String = ""

    constructor(context: Context, data: ArrayList<GoodsListEntity>, layoutId: Int) : super(context, data, layoutId)

    override fun convertView(viewHolder: ViewHolder, item: GoodsListEntity, position: Int) {
        //商品图片
        viewHolder.setImageResourcesUrl(R.id.iv_goods_photo, item.image, R.drawable.list_item_place_photo)
        //商品名称
        val name = viewHolder.getView<TextView>(R.id.tv_goods_name)
        var goodsName = item.name ?: ""
        if (goodsName.contains(keyword)) {
            val style = SpannableStringBuilder(goodsName)
            val colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary))
            // Only the first occurrence is tinted. For the name "red wine wine" and keyword
            // "wine", indexOf gives 4, so the span covers 4 to 8.
            style.setSpan(colorSpan, goodsName.indexOf(keyword), goodsName.indexOf(keyword) + keyword.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            name.text = style
        } else {
            name.text = goodsName
        }
        viewHolder.setText(R.id.tv_goods_curr_price, "¥" + item.price)

        val originalPrice = viewHolder.getView<TextView>(R.id.tv_old_price)
        // OR-ing keeps the view's other paint flags, and repeating it on a recycled view changes
        // nothing.
        originalPrice.paint.flags = originalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        originalPrice.text = String.format("¥%1s", item.oldPrice)
    }

}
