/*
 * Shows a vertical list of booking commodities. viewCreate wires the back and rules buttons and
 * requests page pageNo from HomeDetailsViewModel. The observer on bookingCommodityListData hands
 * each delivered list to showData. The first delivery builds the adapter, item spacing, load-more
 * wrapper and item clicks, and later deliveries only refresh the wrapper. Tapping an item opens
 * GoodsDetailFragment with store and goods ids, and the rules button opens a WebViewFragment.
 */
package com.solrarix.mall.liquor.ui.home.details

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.ScreenUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.more.BookingCommodityMoreAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.BookingCommodityBean
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.fragment_booking_commodity_details_layout.*

class BookingCommodityDetailsFragment : MVVMFragment<HomeDetailsViewModel>(), View.OnClickListener {
    private var mBookingCommodityMoreAdapter: BookingCommodityMoreAdapter? = null
    private val mList = ArrayList<BookingCommodityBean>()

    // Page number sent with the list request in viewCreate; nothing in this screen changes it
    // afterwards.
    private var pageNo = 1
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    override fun createViewModel(): HomeDetailsViewModel {
        return HomeDetailsViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        bt_back.setOnClickListener(this)
        bookingCommodityRules.setOnClickListener(this)

        // The request starts as soon as the view exists, and its answer arrives later through the
        // observer registered in dataObserver.
        mViewModel?.getBookingCommodityList(null, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        // Both branches pass the list to showData, so an empty list builds the adapter the same
        // way a filled one does.
        registerObserver(mViewModel?.bookingCommodityListData, object : Observer<List<BookingCommodityBean>> {
            override fun onChange(list: List<BookingCommodityBean>?) {
                if (list != null && list.isNotEmpty()) {
                    showData(list)
                } else {
                    showData(list!!)
                }
            }
        })
    }

    private fun showData(list: List<BookingCommodityBean>) {
        // The adapter doubles as a first-time flag: setup runs once, and later deliveries only
        // call notifyDataSetChanged on the wrapper.
        if (null == mBookingCommodityMoreAdapter) {
            mBookingCommodityMoreAdapter = BookingCommodityMoreAdapter(activity, list, R.layout.item_booking_commodity_more_layout)
            val manager = LinearLayoutManager(context)
            manager.orientation = RecyclerView.VERTICAL
            rv_booking_commodity.layoutManager = manager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_booking_commodity.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    // Children whose layout width is not a fixed pixel size get no offsets at all,
                    // because MATCH_PARENT and WRAP_CONTENT are the negative values -1 and -2.
                    val childWidth = view.layoutParams.width //RecyclerView下的子项宽度
                    if (childWidth <= 0) {
                        return
                    }
                    val position = parent.getChildLayoutPosition(view)
                    val space = AutoUtils.getDisplayWidthValue(30)
                    // Even positions get the fixed left margin, and odd ones get half of what the
                    // screen leaves after two children plus two margins. For example, with screen
                    // 1080, child 500 and space 30, the result is (1080 - 1060) / 2 = 10.
                    if (position % 2 == 0) {
                        outRect.left = space
                    } else {
                        outRect.left = (screenWidth - (childWidth + space) * 2) / 2
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            mLoadMoreWrapper = createLoadMoreWrapper(mBookingCommodityMoreAdapter!!, rv_booking_commodity)
            rv_booking_commodity.adapter = mLoadMoreWrapper
            // With the wrapper in place, the footer goes straight to its no-more state, since
            // nothing in this screen asks for a further page.
            showListEmptyMore(mLoadMoreWrapper)

            mBookingCommodityMoreAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    val item = mBookingCommodityMoreAdapter?.getItem(i)
                    val bundle = Bundle()
                    // Ids fall back to 0 when no item is found at the clicked position. This list
                    // sends goods_id with goods_type 1, while the bargaining list sends bargain_id
                    // with goods_type 4.
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    bundle.putInt("goods_id", item?.commodityId ?: 0)
                    bundle.putInt("goods_type", 1)
                    start(GoodsDetailFragment.newInstance(bundle))
                }

            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            //返回
            R.id.bt_back -> {
                pop()
            }
            //预定商品规则
            R.id.bookingCommodityRules -> {
                val bundle = Bundle()
                // The rules page is loaded by WebViewFragment from the url argument.
                bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=6")
                start(WebViewFragment.newInstance(bundle))
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_booking_commodity_details_layout
    }
}
