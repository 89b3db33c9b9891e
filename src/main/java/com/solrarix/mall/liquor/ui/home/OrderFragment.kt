/*
 * Hosts the order screen, whose tab row drives an order pager. The tab indicator is reshaped by
 * reflection after layout. A popup, built once and reused, lets the user pick one of three order
 * types. Picking a type renames the first tab and asks that page's OrderListFragment to reload
 * with the chosen index. The title bar's right button posts an event that opens OrderMoreFragment.
 */
package com.solrarix.mall.liquor.ui.home

import android.content.res.Resources
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.CommonPopup
import com.renvafen.widget.DividerLine
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.OrderPagerAdapter
import com.solrarix.mall.liquor.adapter.OrderTypeAdapter
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.order.OrderListFragment
import com.solrarix.mall.liquor.ui.order.OrderMoreFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_order.*

import java.lang.reflect.Field

class OrderFragment : BaseFragment() {

    /**
     * Kept so the popup's click handler can fetch the page-0 fragment from the same adapter the
     * pager uses.
     */
    private var mAdapter: OrderPagerAdapter? = null
    /**
     * Null until the first showSelectTypePop call builds it. Later calls reuse the same popup and
     * its list.
     */
    private var mSelectPop: CommonPopup? = null

    companion object {
        fun newInstance(): OrderFragment {
            val args = Bundle()
            val fragment = OrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_order

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setRightTitleClickListener {
            // Posts a new OrderMoreFragment on the RxBus default bus rather than starting it here.
            RxBus.getDefault().post(StartBrotherEvent(OrderMoreFragment()))
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        mAdapter = OrderPagerAdapter(childFragmentManager)
        vp_order.adapter = mAdapter
        tab_order.setupWithViewPager(vp_order)

        // Posted so the tab strip's children exist. Any failure in setIndicator, including a
        // missing mTabStrip field, is caught and printed here.
        tab_order.post {
            try {
                setIndicator(tab_order, 10, 10)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示选择类型弹窗
     */
    private fun showSelectTypePop(tabView: View) {
        // Builds the view, list and listeners only once. Every call then just shows the cached
        // popup anchored to tabView.
        if (null == mSelectPop) {
            val view = UIUtils.getXmlView(context, R.layout.dialog_order_select_type)
            mSelectPop = CommonPopup(context)
                    .setContentView(view)
                    .setAnimStyle(4)
                    .setPreferredDirection(1)

            val rv_order_type = view.findViewById<RecyclerView>(R.id.rv_order_type)
            val dl_shadow = view.findViewById<DividerLine>(R.id.dl_shadow)
            val typeList = ArrayList<String>()
            // The list order matters: the clicked position (0, 1 or 2) is both the new tab title
            // index and the value passed to refreshOrderList.
            typeList.add("全部订单")
            typeList.add("配送订单")
            typeList.add("自提订单")

            val orderTypeAdapter = OrderTypeAdapter(context, typeList, R.layout.recycler_item_order_type)
            rv_order_type.layoutManager = LinearLayoutManager(context)
            rv_order_type.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL,
                    1, mActivity.resources.getColor(R.color.line_color)))
            rv_order_type.adapter = orderTypeAdapter
            orderTypeAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    mSelectPop?.dismiss()
                    // Only the first tab is renamed. If that tab has no custom view with
                    // tv_tab_text, the title stays unchanged but the list still refreshes.
                    val tab = tab_order.getTabAt(0) ?: return
                    val tvTitle = tab.customView?.findViewById<TextView>(R.id.tv_tab_text)
                    tvTitle?.setText(typeList[position])

                    // Asks the adapter for the page-0 item instead of creating a fragment
                    // directly. The refresh runs only if that item is an OrderListFragment.
                    val orderListFragment = mAdapter?.instantiateItem(vp_order, 0)
                    if (orderListFragment is OrderListFragment) {
                        orderListFragment.refreshOrderList(position)
                    }
                }
            })

            dl_shadow.post {
                val location = IntArray(2)
                dl_shadow.getLocationOnScreen(location)
                LogUtil.i("类型高度>>>" + location[1])
                // Stretches the shadow from its top to the screen bottom after layout. For
                // example, a top at y=600 on a 1920px screen gives a height of 1320.
                dl_shadow.layoutParams.height = ScreenUtils.getScreenHeight(context) - location[1]
                view.requestLayout()
            }

            // Tapping the shaded area below the list closes the popup, just as choosing an item
            // does.
            dl_shadow.setOnClickListener { mSelectPop?.dismiss() }
        }
        mSelectPop?.show(mRootView, tabView)
    }

    fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        val c = tabs.javaClass
        var f: Field? = null
        try {
            f = c.getDeclaredField("mTabStrip")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        // If mTabStrip is absent, f is still null here and f!! throws, so the caller must catch
        // it.
        f!!.isAccessible = true
        var ll: LinearLayout? = null
        try {
            ll = f.get(tabs) as LinearLayout
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // Converts dp with the system display metrics. For example, 10dp at density 3.0 gives
        // 30px.
        val left = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, leftDip.toFloat(),
                Resources.getSystem().displayMetrics).toInt()
        val right = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, rightDip.toFloat(),
                Resources.getSystem().displayMetrics).toInt()
        for (i in 0 until ll!!.childCount) {
            val child = ll.getChildAt(i)
            child.setPadding(0, 0, 0, 0)
            // A base width of 1 with weight 1 makes every tab share the strip width equally, minus
            // the side margins.
            val params = LinearLayout.LayoutParams(
                    1, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            params.leftMargin = left
            params.rightMargin = right
            child.layoutParams = params
            child.invalidate()
        }
    }


    fun dip2px(dipValue: Int): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5, which becomes 5.
        return (dipValue * scale + 0.5).toInt()
    }

}
