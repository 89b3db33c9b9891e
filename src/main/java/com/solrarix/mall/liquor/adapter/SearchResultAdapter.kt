/*
 * Binds one store row per search result. Each row has a rounded store image and the store name
 * with the first match of keyword tinted in the primary color. It also shows the address, the
 * full-reduction and discount text, a delivery or self-pickup label, and a horizontal strip of
 * goods. keyword is also copied into each nested goods adapter. Taps on a goods item reach the
 * registered ViewClickListener with the tapped GoodsListEntity.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MallSearchEntity

class SearchResultAdapter(
        context: Context, data: ArrayList<MallSearchEntity>, layoutId: Int
) : CommonAdapter<MallSearchEntity>(context, data, layoutId) {

    private var listener: ViewClickListener? = null

    /**
     * Set this before binding so rows are highlighted; while it stays empty, every name matches
     * with a zero-length span and shows uncoloured.
     */
    var keyword = ""

    override fun convertView(viewHolder: ViewHolder, item: MallSearchEntity, position: Int) {
        viewHolder.setRoundImageResourcesUrl(R.id.iv_store_image, item.image, R.drawable.list_item_place_photo, 8)

        // 店铺名称
        val tvStoreName = viewHolder.getView<TextView>(R.id.tv_store_name)
        val storeName = item.name ?: ""
        if (storeName.contains(keyword)) {
            val builderName = SpannableStringBuilder(storeName)
            val textColor = mContext.resources.getColor(R.color.colorPrimary)
            // Only the first occurrence is tinted; for name "ABC酒行" and keyword "酒" the span
            // covers 3..4.
            builderName.setSpan(
                    ForegroundColorSpan(textColor),
                    storeName.indexOf(keyword),
                    storeName.indexOf(keyword) + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            tvStoreName.text = builderName
        } else {
            tvStoreName.text = storeName
        }

        // 地址
        viewHolder.setText(R.id.tv_address, "地址：" + item.address)

        // 满减信息
        viewHolder.setText(R.id.tv_full_reduce, formatDouble(item.fullMoney) + "减" + formatDouble(item.reduceMoney))

        // 打折信息
        viewHolder.setText(R.id.tv_store_discount, formatDouble(item.discount / 10) + "折")

        //是否支持自提
        val isSupportSelfTake = item.supportSelfTake
        // A null supportSelfTake or any non-zero value shows "需要配送"; only 0 shows "支持自取".
        viewHolder.setText(R.id.tv_delivery_fee, if (isSupportSelfTake == null || isSupportSelfTake != 0)
            "需要配送"
        else
            "支持自取")

        //商品列表
        val goodsList = item.goodsList
        val rvGoodsList = viewHolder.getView<RecyclerView>(R.id.rv_goods_list)
        if (goodsList != null && goodsList.size > 0) {
            rvGoodsList.visibility = View.VISIBLE
            val goodsAdapter = SearchResultGoodsAdapter(mContext, goodsList, R.layout.recycler_item_mall_search_goods)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            rvGoodsList.layoutManager = manager
            // The keyword is set before the adapter is attached, so the first bind of the goods
            // already sees it.
            goodsAdapter.keyword = keyword;
            rvGoodsList.adapter = goodsAdapter

            // listener is read at tap time, so one set after binding still gets the tap; while it
            // is null, taps are ignored.
            goodsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    val goods = goodsAdapter.getItem(i)
                    listener?.startSearchStorePage(goods)
                }
            })
        } else {
            rvGoodsList.visibility = View.GONE
        }
    }

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    interface ViewClickListener {
        fun startSearchStorePage(goods: GoodsListEntity)
    }
}
