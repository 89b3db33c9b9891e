/*
 * Screen with a title bar that hosts a single OrderListFragment for order type 4 in
 * fl_order_group.
 */
package com.solrarix.mall.liquor.ui.order

import android.os.Bundle
import com.renvafen.fragmentation.BaseFragment
import com.solrarix.mall.liquor.R
import kotlinx.android.synthetic.main.fragment_order_group.*

/**
 * 我的团购：hosts the order list of order_type 4, the one type no order pager shows.
 */
class OrderGroupFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_order_group

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setTitle("我的团购")
        title_bar.setLeftLayoutClickListener { pop() }
        // When the fragment is recreated, the restored child is found here, so a second list is
        // not stacked on top of it.
        if (childFragmentManager.findFragmentById(R.id.fl_order_group) == null) {
            val bundle = Bundle()
            bundle.putInt(OrderListFragment.EXTRA_ORDER_TYPE, 4)
            loadRootFragment(R.id.fl_order_group, OrderListFragment.newInstance(bundle))
        }
    }
}
