/*
 * Extends the home goods adapter with a result header for a finished order action, whose title and
 * menu button depend on type 1, 2 or 3. Taps in the header go to an optional callback registered
 * through setOnOrderActionCallback.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.GoodsListEntity

open class OrderActionGoodsAdapter(
        context: Context,
        data: ArrayList<GoodsListEntity>,
        layoutId: Int
) : HomeGoodsAdapter(context, data, layoutId) {

    interface OrderActionCallback {
        fun onViewOrder()  // 查看订单
        fun onBackHome() // 返回首页
        fun onOrderComment() // 订单评论
    }

    /**
     * Read when a tap happens, so it can be set any time before then; while null, taps do nothing.
     */
    private var callback: OrderActionCallback? = null

    fun convertOrderActionHeaderView(headerView: View, type: Int) {
        val tvActionTitle: TextView = headerView.findViewById(R.id.tv_action_title)
        val tvBackHome: TextView = headerView.findViewById(R.id.tv_back_home)
        val tvActionMenu: TextView = headerView.findViewById(R.id.tv_action_menu)

        val actionTitle = when (type) {
            1 -> "下单成功"
            2 -> "收货成功"
            3 -> "评价成功"
            else -> "成功"
        }
        tvActionTitle.text = actionTitle

        // Only types 1 and 2 have a follow-up action, so type 3 and any other value hide the menu
        // button.
        tvActionMenu.visibility = if (type in 1..2) View.VISIBLE else View.GONE

        val actionMenu = when (type) {
            1 -> "查看订单"
            2 -> "去评价"
            else -> "查看"
        }
        tvActionMenu.text = actionMenu

        tvBackHome.setOnClickListener {
            callback?.onBackHome()
        }

        // Types other than 1 and 2 match no branch, so a tap is ignored.
        tvActionMenu.setOnClickListener {
            when (type) {
                1 -> callback?.onViewOrder() // 查看订单
                2 -> callback?.onOrderComment() // 订单评论
            }
        }
    }

    fun setOnOrderActionCallback(callback: OrderActionCallback?) {
        this.callback = callback
    }
}
