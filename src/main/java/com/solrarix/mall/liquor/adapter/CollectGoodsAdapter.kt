/*
 * Binds swipeable rows of collected goods and sends main-area and delete taps to one optional
 * listener. A row shows the nested goods' image, name, price, monthly sales and good-review count.
 * The listener is read when the tap happens, not at bind time.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CollectListEntity

class CollectGoodsAdapter(context: Context, data: ArrayList<CollectListEntity>, @LayoutRes layoutId: Int)
    : CommonAdapter<CollectListEntity>(context, data, layoutId) {

    /**
     * Stays null until setOnSwipeItemClickListener is called; taps before then do nothing.
     */
    private var listener: SwipeItemClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: CollectListEntity, position: Int) {
        val goods = item.goods

        viewHolder.setImageResourcesUrl(R.id.iv_goods_photo, goods?.image, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, goods?.name)
        viewHolder.setText(R.id.tv_goods_price, "¥${goods?.price}")
        viewHolder.setText(R.id.tv_goods_sales, "月销${goods?.monthSales}")
        viewHolder.setText(R.id.tv_goods_comment, "好评${goods?.highComment}")

        // Each handler captures the item bound at this position, so a recycled view reports its
        // newest item.
        viewHolder.setOnClickListener(R.id.ll_swipe_main, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onClickMain(item)
            }

        })

        viewHolder.setOnClickListener(R.id.tv_swipe_delete, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onClickDelete(item)
            }

        })
    }

    /**
     * Can be called after rows are bound, because the handlers read this field on every tap.
     */
    fun setOnSwipeItemClickListener(listener: SwipeItemClickListener) {
        this.listener = listener
    }

    /**
     * Callbacks for the two tappable parts of a swiped row, the main area and the delete button.
     */
    interface SwipeItemClickListener {
        fun onClickMain(item: CollectListEntity)

        fun onClickDelete(item: CollectListEntity)
    }
}
