/*
 * Binds the goods rows inside one store's cart entry: image, name, price, quantity, and check,
 * minus, plus, open and delete controls. Quantity changes and selection are written directly onto
 * the CarGoodsEntity. Each of these changes posts refresh_shopping_car_money on RxBus. Selection
 * also flows up to the parent store through mRootAdapter, mRootHolder and parentPosition, which
 * ShoppingCarAdapter sets before attaching this adapter. Open, delete and quantity events are
 * passed to the listener, and the owning store adapter relays them on.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.CarGoodsEntity

/**
 * 购物车商品适配器
 */

class ShoppingGoodsAdapter(context: Context, data: ArrayList<CarGoodsEntity>, layoutId: Int)
    : CommonAdapter<CarGoodsEntity>(context, data, layoutId) {

    /**
     * Set by the parent store adapter and read only by the check handler. If they are null, a
     * goods toggle leaves the store's state untouched.
     */
    var mRootAdapter: ShoppingCarAdapter? = null
    var mRootHolder: ViewHolder? = null

    /**
     * Index of the owning store in the parent adapter's data. It is used to fetch that store's
     * entity when a goods selection changes.
     */
    var parentPosition: Int = 0
        set(value) {
            field = value
        }

    private var listener: SwipeItemClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: CarGoodsEntity, position: Int) {
        viewHolder.setSelected(R.id.iv_check, item.isSelected)
        viewHolder.setImageResourcesUrl(R.id.iv_icon, item.picture, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_goods_name, item.name)
        viewHolder.setText(R.id.tv_goods_price, "¥ " + item.price)
        viewHolder.setText(R.id.tv_buy_amount, item.buyNum.toString())

        // 点击选择事件
        viewHolder.setOnClickListener(R.id.iv_check, object : View.OnClickListener {
            override fun onClick(v: View) {
                item.isSelected = !item.isSelected
                viewHolder.setSelected(R.id.iv_check, item.isSelected)

                // The flag ends up true when at least one good in this store is selected, and the
                // store's check follows it. For example, with two goods where only one is checked,
                // unchecking it leaves none selected, so the store is unchecked.
                var isHasUnSelected = false

                // 是否存在已选择商品
                for (goods in mData) {
                    if (goods.isSelected) {
                        isHasUnSelected = true
                        break
                    }
                }

                // 改变根结点状态
                val root = mRootAdapter?.getItem(parentPosition)
                root?.isSelected = isHasUnSelected
                mRootHolder?.setSelected(R.id.iv_check, isHasUnSelected)

                RxBus.getDefault().post("refresh_shopping_car_money")
            }
        })

        // 减少商品
        viewHolder.setOnClickListener(R.id.tv_goods_minus, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The quantity never drops below 1. At 1 the click does nothing, fires no event
                // and posts no refresh.
                if (item.buyNum > 1) {
                    item.buyNum = item.buyNum - 1
                    viewHolder.setText(R.id.tv_buy_amount, item.buyNum.toString())

                    // 减少商品事件
                    listener?.minusGoods(item)

                    RxBus.getDefault().post("refresh_shopping_car_money")
                }
            }
        })

        // 增加商品
        viewHolder.setOnClickListener(R.id.tv_goods_add, object : View.OnClickListener {
            override fun onClick(v: View) {
                // This handler sets no upper limit on the quantity.
                item.buyNum = item.buyNum + 1
                viewHolder.setText(R.id.tv_buy_amount, item.buyNum.toString())

                // 增加商品事件
                listener?.addGoods(item)

                RxBus.getDefault().post("refresh_shopping_car_money")
            }
        })

        // 点击商品事件
        viewHolder.setOnClickListener(R.id.ll_swipe_main, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onClickMain(item)
            }
        })

        // 删除事件
        viewHolder.setOnClickListener(R.id.tv_swipe_delete, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The click is only forwarded. Removing the good from the list is left to the
                // listener.
                listener?.onClickDelete(item)
            }
        })
    }

    fun setOnSwipeItemClickListener(listener: SwipeItemClickListener) {
        this.listener = listener
    }

    interface SwipeItemClickListener {
        fun onClickMain(item: CarGoodsEntity)
        fun onClickDelete(item: CarGoodsEntity)

        fun minusGoods(item: CarGoodsEntity)
        fun addGoods(item: CarGoodsEntity)
    }
}
