/*
 * Binds search results to rows using the same quantity stepper as the goods list. A tap changes
 * the entity's buyNum in place, redraws the row's count and minus button, and then passes the
 * entity to the ViewClickListener. Visibility is rebuilt from buyNum on each bind, so quantities
 * survive recycling. This adapter declares its own nested ViewClickListener, so a host has to
 * implement this interface separately from the goods-list one.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsListEntity

class GoodsSearchAdapter(context: Context, data: ArrayList<GoodsListEntity>, layoutId: Int) : CommonAdapter<GoodsListEntity>(context, data, layoutId) {

    /**
     * Optional; while it is unset, quantity changes happen without any callback.
     */
    private var listener: ViewClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: GoodsListEntity, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_goods_image, item.image, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)
        viewHolder.setText(R.id.tv_goods_price, "${item.price}")
        viewHolder.setText(R.id.tv_goods_sales, "月销${item.monthSales}")
        viewHolder.setText(R.id.tv_goods_comment, "好评${item.highComment}")
        // Hidden at zero so that an unselected item shows only the add button.
        viewHolder.setVisible(R.id.iv_goods_minus, item.buyNum > 0)
        viewHolder.setVisible(R.id.tv_buy_amount, item.buyNum > 0)
        viewHolder.setText(R.id.tv_buy_amount, "${item.buyNum}")

        // Reassigned on each bind so the handler acts on the item currently bound to this holder.
        viewHolder.setOnClickListener(R.id.iv_goods_minus, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stops at zero: a tap on a count of 0 does nothing and reports nothing.
                if (item.buyNum > 0) {
                    item.buyNum--
                    viewHolder.setVisible(R.id.iv_goods_minus, item.buyNum > 0)
                    viewHolder.setVisible(R.id.tv_buy_amount, item.buyNum > 0)
                    viewHolder.setText(R.id.tv_buy_amount, "${item.buyNum}")
                    listener?.onGoodsMinus(item)
                }
            }
        })
        viewHolder.setOnClickListener(R.id.iv_goods_add, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unbounded increment; the first tap from 0 reveals the minus button and the
                // count.
                item.buyNum++
                viewHolder.setVisible(R.id.iv_goods_minus, item.buyNum > 0)
                viewHolder.setVisible(R.id.tv_buy_amount, item.buyNum > 0)
                viewHolder.setText(R.id.tv_buy_amount, "${item.buyNum}")
                listener?.onGoodsAdd(item)
            }
        })

    }

    /**
     * A single slot, so a later registration replaces the earlier one.
     */
    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    /**
     * Callbacks receive the entity after its buyNum has been updated.
     */
    interface ViewClickListener {
        fun onGoodsAdd(goods: GoodsListEntity)
        fun onGoodsMinus(goods: GoodsListEntity)
    }

}
