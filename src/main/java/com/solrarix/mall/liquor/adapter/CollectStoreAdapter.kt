/*
 * Binds swipeable rows of collected stores and sends main-area and delete taps to one optional
 * listener. A row shows the nested store's rounded image, name, address, full-reduction offer,
 * discount and service mode. The listener is read when the tap happens, so it can be set after
 * binding.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.CollectListEntity

class CollectStoreAdapter(context: Context, data: ArrayList<CollectListEntity>, @LayoutRes layoutId: Int)
    : CommonAdapter<CollectListEntity>(context, data, layoutId) {

    /**
     * Stays null until setOnSwipeItemClickListener is called; taps before then do nothing.
     */
    private var listener: SwipeItemClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: CollectListEntity, position: Int) {
        val store = item.store

        viewHolder.setRoundImageResourcesUrl(R.id.iv_store_photo, store?.image, R.drawable.list_item_place_photo, 8)
        viewHolder.setText(R.id.tv_store_name, store?.name)
        viewHolder.setText(R.id.tv_store_address, "地址：${store?.address}")
        viewHolder.setText(R.id.tv_store_full_reduce, "${formatDouble(store?.fullMoney)}减${formatDouble(store?.reduceMoney)}")
        // The discount is divided by 10 before formatting, and a null discount counts as 100; 85
        // passes 8.5 to formatDouble, and null passes 10.0.
        viewHolder.setText(R.id.tv_store_discount, "${formatDouble((store?.discount ?: 100.0) / 10.0)}折")
        // Only a value of 0 shows self-pickup; any other value, null included, shows delivery
        // required.
        viewHolder.setText(R.id.tv_service_state, if (0 == store?.supportSelfTake) "支持自取" else "需要配送")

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
     * Replaces any earlier listener, so at any moment only one receives the callbacks.
     */
    fun setOnSwipeItemClickListener(listener: SwipeItemClickListener) {
        this.listener = listener
    }

    /**
     * Callbacks for the two tappable parts of a swiped store row, the main area and the delete
     * button.
     */
    interface SwipeItemClickListener {
        fun onClickMain(item: CollectListEntity)

        fun onClickDelete(item: CollectListEntity)
    }
}
