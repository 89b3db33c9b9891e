/*
 * Shows one kind of the user's coupons in a paged list with pull-to-refresh, backed by
 * WalletViewModel. Each request sends the "type" argument minus one and a page number to
 * getCouponList. Results arrive through couponListData and go into mList, which the adapter holds
 * by reference. isLoadMore is set before each request so the observer knows whether to append or
 * replace. Errors stop the spinner, mark the load-more footer failed and show a toast.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CouponListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserCouponEntity
import kotlinx.android.synthetic.main.fragment_coupon_list.*

/**
 * 优惠券列表
 */
class CouponListFragment : MVVMFragment<WalletViewModel>() {
    // Created on the first showData call and then kept; later results only notify the outer
    // wrapper.
    private var mAdapter: CouponListAdapter? = null
    // Outermost adapter on the RecyclerView, around the EmptyWrapper. The base-class load-more
    // helpers get null until the first result has built it.
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    // Read from the "type" argument and sent as type - 1, so a type of 1 requests kind 0.
    private var type: Int = 0

    // The adapter receives this same list object, so it is changed in place and never reassigned.
    private val mList = arrayListOf<UserCouponEntity>()
    // Page asked for by load more. It is taken from entity.loadMorePage after each non-empty
    // result and set back to 1 only when a refresh comes back empty.
    private var pageNo = 1
    private var isLoadMore = false


    companion object {

        fun newInstance(args: Bundle): CouponListFragment {
            val fragment = CouponListFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun createViewModel(): WalletViewModel {
        return WalletViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // getInt gives 0 if "type" is absent; the !! throws if the fragment was built without
        // arguments.
        type = arguments!!.getInt("type")
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onPullRefresh()
            }
        })

    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Setting isRefreshing in code does not call the refresh listener, so the first load is
        // started by hand.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // Always requests page 1; pageNo is left as it is here and is overwritten by the result.
        getMViewModel()?.getCouponList(type - 1, null, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        getMViewModel()?.getCouponList(type - 1, null, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(getMViewModel()?.couponListData, object : Observer<MultiPageEntity<UserCouponEntity>> {
            override fun onChange(entity: MultiPageEntity<UserCouponEntity>) {
                // A cached result fills the list but leaves the spinner running; only a non-cached
                // result stops it.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }
                val list = entity.list

                if (!list.isNullOrEmpty()) {
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // A refresh replaced the list, so the footer's load-more state is reset
                        // through the base helper.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    // An empty page during load more keeps the list and changes only the footer.
                    // An empty refresh clears the list so the empty view shows.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })
        registerObserver(getMViewModel()?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                pr_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })

    }

    // The first call builds the chain CouponListAdapter, then EmptyWrapper, then LoadMoreWrapper.
    // Later calls only notify, because the adapter already reads mList.
    private fun showData(list: ArrayList<UserCouponEntity>) {
        if (mAdapter == null) {
            mAdapter = CouponListAdapter(context, list, R.layout.recycler_item_my_coupon)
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
            rv_coupon_list.adapter = mLoadMoreWrapper
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coupon_list
    }
}
