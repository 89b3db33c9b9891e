/*
 * Lets the user pick a coupon for a store's order, or clear the choice, and returns the pick to
 * the caller as a fragment result. Loading starts when the enter animation ends and is paged like
 * the coupon list. Each request sends storeId, the page and the currently selected userCouponId.
 * The observer merges pages into mList according to isLoadMore. A tap returns a coupon only when
 * goodsMoney reaches the coupon's fullMoney. The cancel button returns id 0 and money 0.0. Both
 * results use code -1 and then pop this fragment.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CouponSelectAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserCouponEntity
import kotlinx.android.synthetic.main.fragment_coupon_select.*

/**
 * 选择优惠券
 */
class CouponSelectFragment : MVVMFragment<WalletViewModel>() {
    // Built once in showData, together with its item click listener.
    private var mAdapter: CouponSelectAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    // From the "store_id" argument; sent with every coupon request.
    private var storeId = 0
    // Order amount from EXTRA_GOODS_MONEY. It is compared with each coupon's fullMoney on tap and
    // given to the adapter when the adapter is created.
    private var goodsMoney = 0.0

    private val mList = arrayListOf<UserCouponEntity>()
    private var pageNo = 1
    private var isLoadMore = false
    // Currently selected coupon from EXTRA_USER_COUPON_ID; sent with every request. It is 0 if the
    // argument is absent.
    private var userCouponId: Int = 0

    companion object {

        /**
         * Keys shared by the input arguments and the result bundle that the caller reads.
         */
        const val EXTRA_COUPON_MONEY = "coupon_money"
        const val EXTRA_USER_COUPON_ID = "user_coupon_id"
        const val EXTRA_GOODS_MONEY = "goods_money"

        fun newInstance(args: Bundle): CouponSelectFragment {
            val fragment = CouponSelectFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun createViewModel(): WalletViewModel {
        return WalletViewModel(context)

    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // The !! calls throw if the fragment was created without arguments.
        storeId = arguments!!.getInt("store_id")
        goodsMoney = arguments!!.getDouble(EXTRA_GOODS_MONEY)
        userCouponId = arguments!!.getInt(EXTRA_USER_COUPON_ID)
        tv_coupon_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // Id 0 and money 0.0 are returned to mean that no coupon is selected.
                bundle.putInt(EXTRA_USER_COUPON_ID, 0)
                bundle.putDouble(EXTRA_COUPON_MONEY, 0.0)
                setFragmentResult(-1, bundle)
                pop()
            }

        })
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onPullRefresh()
            }
        })

    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Setting isRefreshing in code does not call the listener, so the first load is started by
        // hand after the enter animation.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // pageNo is reset here, and it is also sent as the page number of this request.
        pageNo = 1
        // The first argument is fixed at 0 here; the coupon list sends type - 1 in this place.
        getMViewModel()?.getCouponList(0, storeId, pageNo, userCouponId)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        getMViewModel()?.getCouponList(0, storeId, pageNo, userCouponId)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(getMViewModel()?.couponListData, object : Observer<MultiPageEntity<UserCouponEntity>> {
            override fun onChange(entity: MultiPageEntity<UserCouponEntity>) {
                // Cached data leaves the spinner on; only a non-cached result stops it.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }
                val list = entity.list
                if (!list.isNullOrEmpty()) {
                    // The next load more asks for the page number returned by the server.
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    // An empty page during load more only marks the footer. An empty refresh
                    // clears the list and shows the empty view, and pageNo keeps the 1 set by the
                    // refresh.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })
        registerObserver(getMViewModel()?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                pr_layout.isRefreshing = false
                // The failed-load footer state is set on every error, including errors from a
                // refresh.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })

    }


    // The first call builds CouponSelectAdapter inside EmptyWrapper inside LoadMoreWrapper and
    // attaches the click listener. Later calls only notify, because the adapter holds mList by
    // reference.
    private fun showData(list: ArrayList<UserCouponEntity>) {
        if (mAdapter == null) {
            mAdapter = CouponSelectAdapter(context, list, R.layout.recycler_item_select_coupon)
            val lm = LinearLayoutManager(context)
            rv_coupon_list.layoutManager = lm
            val headerAndFooterWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val emptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    emptyTitle.text = "暂无优惠券"
                }
            }
            headerAndFooterWrapper.setEmptyView(R.layout.view_loading_data_empty)
            mLoadMoreWrapper = createLoadMoreWrapper(headerAndFooterWrapper, rv_coupon_list)
            // Set only when the adapter is created; a later change to goodsMoney would not reach
            // the adapter.
            mAdapter?.goodsMoney = goodsMoney
            rv_coupon_list.adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val userCoupon = mAdapter?.getItem(position)
                    val coupon = userCoupon?.coupon
                    // A missing coupon counts as 0. For example, fullMoney 100 with goodsMoney 120
                    // returns the coupon, while goodsMoney 80, or fullMoney 0, ignores the tap.
                    val fullMoney = coupon?.fullMoney ?: 0.0
                    // 只有满足满减金额的优惠券才能选择
                    if (fullMoney > 0 && goodsMoney >= fullMoney) {
                        val bundle = Bundle()
                        // The coupon's memberCouponId is returned, not its coupon id; null falls
                        // back to 0.
                        bundle.putInt(EXTRA_USER_COUPON_ID, userCoupon?.memberCouponId ?: 0)
                        bundle.putDouble(EXTRA_COUPON_MONEY, coupon?.money ?: 0.0)
                        // The result reaches the caller when this fragment is popped on the next
                        // line.
                        setFragmentResult(-1, bundle)
                        pop()
                    }


                }
            })

        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coupon_select
    }

}
