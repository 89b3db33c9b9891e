/*
 * Binds each store row of the shopping cart: a check box, the store name, and a nested vertical
 * list of that store's goods run by a new ShoppingGoodsAdapter on every bind. Goods events from
 * the nested adapter, plus store-name clicks, are relayed through the one listener set on this
 * adapter. Selection is shared state on the entities. Toggling a store copies its flag to every
 * one of its goods, and the nested adapter writes back to the store's flag through the root
 * references it is given. Each selection change posts refresh_shopping_car_money on RxBus.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.CarGoodsEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.widget.SwipeItemLayout

/**
 * 购物车适配器
 */

class ShoppingCarAdapter(context: Context, data: ArrayList<ShoppingCarEntity>, layoutId: Int)
    : CommonAdapter<ShoppingCarEntity>(context, data, layoutId) {

    /**
     * Receives goods events relayed from every nested adapter. While it is null, those clicks are
     * dropped.
     */
    private var listener: SwipeItemClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: ShoppingCarEntity, position: Int) {
        viewHolder.setSelected(R.id.iv_check, item.isSelected)
        viewHolder.setText(R.id.tv_title, item.storeName)

        val goods = item.goodsList
        val view = viewHolder.getView<RecyclerView>(R.id.rv_goods)

        if (goods != null && goods.size > 0) {
            view.visibility = View.VISIBLE
            // The nested adapter gets this adapter, the row holder and the row position so that a
            // goods check toggle can update the owning store's entity and check box.
            val adapter = ShoppingGoodsAdapter(mContext, goods, R.layout.recycler_item_shopping_car_goods)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
            view.layoutManager = manager
            adapter.mRootAdapter = this
            adapter.mRootHolder = viewHolder
            adapter.parentPosition = position
            view.adapter = adapter
            // The touch listener is cached in the view tag, so a recycled row reuses one instance
            // instead of creating a new one per bind.
            var touch = view.tag
            if (touch == null) {
                touch = SwipeItemLayout.OnSwipeItemTouchListener(mContext)
                view.tag = touch
            }

            // 添加滑动事件
            if (touch is SwipeItemLayout.OnSwipeItemTouchListener) {
                // Removing before adding keeps a rebound row from stacking duplicate copies of the
                // same touch listener.
                view.removeOnItemTouchListener(touch)
                view.addOnItemTouchListener(touch)
            }

            // The relay reads this adapter's listener when the click happens, so a listener set
            // after binding still receives events.
            adapter.setOnSwipeItemClickListener(object : ShoppingGoodsAdapter.SwipeItemClickListener {

                override fun onClickMain(item: CarGoodsEntity) {
                    listener?.onClickMain(item)
                }

                override fun onClickDelete(item: CarGoodsEntity) {
                    listener?.onClickDelete(item)
                }

                override fun minusGoods(item: CarGoodsEntity) {
                    listener?.minusGoods(item)
                }

                override fun addGoods(item: CarGoodsEntity) {
                    listener?.addGoods(item)
                }
            })

        } else {
            // A null or empty goods list hides the nested list entirely.
            view.visibility = View.GONE
        }

        // 选择商店事件
        viewHolder.setOnClickListener(R.id.iv_check, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The store's new state is pushed down to each of its goods. For example,
                // unchecking a store with three checked goods unchecks all three.
                item.isSelected = !item.isSelected
                if (goods != null) {
                    for (g in goods!!) {
                        g.isSelected = item.isSelected
                    }
                }

                viewHolder.setSelected(R.id.iv_check, item.isSelected)

                // The nested list is redrawn so its goods check boxes show the copied state.
                view.adapter?.notifyDataSetChanged()

                RxBus.getDefault().post("refresh_shopping_car_money")
            }
        })

        // 前往店铺事件
        viewHolder.setOnClickListener(R.id.tv_title, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.startStorePage(item.storeId)
            }
        })
    }

    /**
     * Sets every store and every good to the given state. The wrapper is notified once per store,
     * so an empty list triggers no redraw, and a null wrapper changes the data without redrawing.
     */
    fun isCheckAll(check: Boolean, adapter: EmptyWrapper?) {
        mData.forEach {
            it.isSelected = check
            val goods = it.goodsList
            goods?.forEach { g ->
                g.isSelected = check
            }

            adapter?.notifyDataSetChanged()
        }
    }

    fun setOnSwipeItemClickListener(listener: SwipeItemClickListener) {
        this.listener = listener
    }

    interface SwipeItemClickListener {
        fun onClickMain(item: CarGoodsEntity)
        fun onClickDelete(item: CarGoodsEntity)

        fun minusGoods(item: CarGoodsEntity)
        fun addGoods(item: CarGoodsEntity)

        fun startStorePage(storeId: Int)
    }
}
