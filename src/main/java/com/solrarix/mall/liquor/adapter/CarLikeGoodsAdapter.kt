/*
 * Adds a shopping-cart section, held in a header view, to the home goods list. Call
 * convertCarHeaderView first to capture the header's RecyclerView, then showShoppingCar. Without
 * the captured view, the safe calls skip the cart setup but still create the adapters. The first
 * showShoppingCar builds the cart adapter and its empty-state wrapper, and later calls only
 * refresh them.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.utils.AutoUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider

open class CarLikeGoodsAdapter(context: Context, data: ArrayList<GoodsListEntity>, layoutId: Int) :
        HomeGoodsAdapter(context, data, layoutId) {

    private var rvShoppingCar: RecyclerView? = null

    var mCarAdapter: ShoppingCarAdapter? = null

    var mCarEmptyAdapter: EmptyWrapper? = null

    fun convertCarHeaderView(headerView: View) {
        rvShoppingCar = headerView.findViewById(R.id.rv_shopping_car)
    }

    /**
     * 展示购物车
     */
    fun showShoppingCar(list: ArrayList<ShoppingCarEntity>) {
        if (mCarAdapter == null) {
            mCarAdapter = ShoppingCarAdapter(mContext, list, R.layout.recycler_item_shopping_car)
            rvShoppingCar?.layoutManager = LinearLayoutManager(mContext)
            rvShoppingCar?.addItemDecoration(RecycleViewDivider(mContext, 0,
                    AutoUtils.getDisplayHeightValue(20), mContext.resources.getColor(R.color.line_color)))
            mCarEmptyAdapter = EmptyWrapper(mContext, mCarAdapter)
            mCarEmptyAdapter?.setEmptyView(R.layout.layout_shopping_car_empty)
            rvShoppingCar?.adapter = mCarEmptyAdapter
        } else {
            // Later calls hand the new list to no adapter. They only tell the wrapper to redraw
            // whatever data the existing cart adapter already holds.
            mCarEmptyAdapter?.notifyDataSetChanged()
        }
    }
}
