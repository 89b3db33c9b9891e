/*
 * Shows one tab of a paged order list: the order type from the arguments picks the status code
 * passed to `OrderViewModel.getOrderList`. Results come back through `registerObserver` callbacks
 * that fill `mList`, the same list the adapter holds. A pull refresh asks for page 1 and replaces
 * the list, while load more asks for `pageNo` and appends to it. Order actions (confirm receipt,
 * refund) call the view model, and their success observers start a fresh refresh. A
 * `"refresh_order_list"` string on `RxBus` also triggers a refresh; that subscription is keyed on
 * this fragment and removed in `onDestroyView`.
 */
package com.solrarix.mall.liquor.ui.order

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.adapter.OrderListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderListEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment
import com.solrarix.mall.liquor.widget.OrderRefundDialog

import kotlinx.android.synthetic.main.fragment_order_list.*

class OrderListFragment : MVVMFragment<OrderViewModel>() {

    companion object {
        const val EXTRA_ORDER_TYPE = "order_type"

        /**
         * Callers must put `EXTRA_ORDER_TYPE` in `args`: `viewCreate` dereferences `arguments`
         * with `!!`, and a missing key reads as 0, which maps to a null status code.
         */
        fun newInstance(args: Bundle): OrderListFragment {
            val fragment = OrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Expected in 1..6. It is read at call time by the status mapping, the item decoration and the
    // click handler, so changing it through `refreshOrderList` changes all three.
    private var orderType: Int = 1
    // The page that the next load more will request. It is taken from the last non-empty
    // response's `loadMorePage`, and set back to 1 when a refresh returns nothing.
    private var pageNo = 1
    private val mList = ArrayList<OrderListEntity>()
    private var mAdapter: OrderListAdapter? = null
    // Set just before each request so the list observer knows whether to append the result or
    // replace the list with it.
    private var isLoadMore = false

    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun createViewModel(): OrderViewModel? {
        return OrderViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Throws if the fragment was built without arguments.
        orderType = arguments!!.getInt(EXTRA_ORDER_TYPE)
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // First visible load: the spinner is turned on here and turned off by the list or error
        // observer.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the `register(this, ...)` call in `onSubscribeEvent`, so no bus events reach
        // a destroyed view.
        RxBus.getDefault().unregister(this)
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // Maps the tab to a status code, e.g. orderType 3 sends 11 and 4 sends 7; any other value
        // sends null. A refresh always asks for page 1, and `pageNo` itself is reset only by the
        // observer.
        mViewModel?.getOrderList(1, when (orderType) {
            1 -> 0
            2 -> 1
            3 -> 11
            4 -> 7
            5 -> 5
            6 -> 6
            else -> null
        })
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // Uses `pageNo` as left by the previous response. For example, after page 1 returns
        // `loadMorePage` = 2, this requests page 2.
        mViewModel?.getOrderList(pageNo, when (orderType) {
            1 -> 0
            2 -> 1
            3 -> 11
            4 -> 7
            5 -> 5
            6 -> 6
            else -> null
        })
    }

    override fun dataObserver() {
        super.dataObserver()
        //订单列表数据
        registerObserver(mViewModel?.orderListData, object : Observer<MultiPageEntity<OrderListEntity>> {
            override fun onChange(entity: MultiPageEntity<OrderListEntity>) {
                // Cached results are shown but leave the spinner running until a non-cached result
                // arrives.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }

                //设置数据
                if (entity.list.isNullOrEmpty()) {
                    // An empty page while loading more only changes the footer and keeps the rows
                    // already shown. An empty refresh clears the list so the empty view appears.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                } else {
                    // Taken from the response rather than incremented here.
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(entity.list!!)
                    } else {
                        mList.clear()
                        mList.addAll(entity.list!!)
                        // Called only when a refresh returns data, so footer state from an earlier
                        // load-more cycle does not carry over into the new list.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                }
            }
        })

        //申请退款
        registerObserver(mViewModel?.orderRefundData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                // Closes the loading shown when the refund was confirmed in the dialog.
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "提交成功\n请等待工作人员审核")
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        })

        //确认收货
        registerObserver(mViewModel?.orderReceiveData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()

                val bundle = Bundle()
                bundle.putInt("type", 2)
                // Opens `OrderActionFragment` with type 2 through the bus, then reloads this list
                // so the order's new status is shown.
                RxBus.getDefault().post(StartBrotherEvent(OrderActionFragment.newInstance(bundle)))

                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        })

        //获取数据错误
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                // Applied whether the failed request was a refresh or a load more. Loading from
                // either order action is also dismissed here.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    /** 展示数据 */
    private fun showData(list: ArrayList<OrderListEntity>) {
        // Built once per list view. Later calls only notify mLoadMoreWrapper, so the adapter is given mList
        // itself and the fragment keeps changing that same instance in place.
        if (mAdapter == null || rv_order_list.adapter == null) {
            //订单列表适配器
            mAdapter = OrderListAdapter(context, list, R.layout.recycler_item_order_mall)

            //初始化 RecyclerView
            initLinearLayoutManager(rv_order_list, RecyclerView.VERTICAL)
            // The spacing is scaled by `AutoUtils` and captured once, when the list is first
            // built.
            val padding = AutoUtils.getDisplayHeightValue(20)
            rv_order_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, childView: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Tabs 3 and 4 space items below each row, and every other tab spaces them
                    // above.
                    when (orderType) {
                        3 -> {
                            outRect.bottom = padding
                        }
                        4 -> {
                            outRect.bottom = padding
                        }
                        else -> {
                            outRect.top = padding
                        }
                    }
                }
            })

            // Shows `view_loading_data_empty` with the "no orders" title when the order list has
            // no rows.
            val wrapperAdapter = object : EmptyWrapper(context, mAdapter!!) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val textView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    textView.text = "暂无订单"
                }
            }
            wrapperAdapter.setEmptyView(R.layout.view_loading_data_empty)

            //初始化RecyclerView上拉加载
            mLoadMoreWrapper = createLoadMoreWrapper(wrapperAdapter, rv_order_list).also {
                // The load-more wrapper wraps the empty wrapper. It is the adapter set on the
                // `RecyclerView` and the one notified on later updates.
                rv_order_list.adapter = it
            }

            //点击事件
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // `position` is used directly as an index into `mAdapter`.
                    val entity = if (mAdapter != null) mAdapter!!.getItem(position) else null
                    // Type 0 (from missing arguments) and types 1 and 2 share the general detail
                    // page. 3 and 4 have their own detail pages, and 5 and 6 open through the
                    // parent fragment's `start` instead of a bus event.
                    when (orderType) {
                        in 0..2 -> {
                            val bundle = Bundle()
                            bundle.putParcelable("order_detail", entity)
                            RxBus.getDefault().post(StartBrotherEvent(OrderDetailFragment.newInstance(bundle)))
                        }
                        3 -> {
                            val bundle = Bundle()
                            bundle.putParcelable("order_detail", entity)
                            RxBus.getDefault().post(StartBrotherEvent(OrderLifeDetailFragment.newInstance(bundle)))
                        }
                        4 -> {
                            val bundle = Bundle()
                            bundle.putParcelable("order_detail", entity)
                            RxBus.getDefault().post(StartBrotherEvent(OrderExDetailFragment.newInstance(bundle)))
                        }
                        in 5..6 -> {
                            val bundle = Bundle()
                            bundle.putParcelable("order_detail", entity)
                            (parentFragment as BaseFragment).start(OrderDetailFragment.newInstance(bundle))
                        }
                    }

                }
            })

            mAdapter?.setOnViewClickListener(object : OrderListAdapter.ViewClickListener {
                override fun startStorePage(item: OrderListEntity) {
                    val bundle = Bundle()
                    bundle.putInt("store_id", item.storeId)
                    // Navigation to the store page also goes through the bus as a
                    // `StartBrotherEvent`.
                    RxBus.getDefault().post(StartBrotherEvent(StoreHomeFragment.newInstance(bundle)))
                }

                override fun orderRemindDelivery(item: OrderListEntity) {
                }

                override fun orderReceive(item: OrderListEntity) {
                    // The loading shown here is dismissed by either the `orderReceiveData`
                    // observer or the `errorData` observer.
                    mActivity.showLoading()
                    mViewModel?.orderReceive(item.orderId)
                }

                override fun orderRefund(item: OrderListEntity) {
                    // The refund request is sent only when the dialog is confirmed, with the
                    // reason entered there. Touching outside the dialog does not dismiss it.
                    OrderRefundDialog(context)
                            .builder()
                            .setOrderRefundListener(object : OrderRefundDialog.OrderRefundListener {
                                override fun onConfirmRefund(reason: String) {
                                    mActivity.showLoading()
                                    mViewModel?.orderRefund(item.orderId, reason)
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .show()
                }
            })
        } else {
            // The adapter already holds `mList`, so new rows only need a notify on the outer
            // wrapper.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    /** 刷新订单列表 */
    fun refreshOrderList(orderType: Int) {
        // The new type takes effect on this refresh and on later decoration and clicks, since
        // those read the field when they run.
        this.orderType = orderType
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        //订阅事件
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java).compose(RxSchedulers.io_main()).subscribeWith(object : RxBusObserver<String>() {
            override fun onEvent(action: String) {
                when (action) {
                    "refresh_order_list" -> {
                        // Ignored until the list has been built once, so an early event does not
                        // start a second first load.
                        if (mAdapter != null) {
                            pr_layout.isRefreshing = true
                            onPullRefresh()
                        }
                    }
                }
            }
        }))
    }
}
