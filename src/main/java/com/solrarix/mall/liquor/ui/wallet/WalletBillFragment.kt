/*
 * Shows the wallet bill history as a paged list with pull-to-refresh and load-more. Refresh always
 * asks for page 1, and load-more asks for pageNo, which is taken from each non-empty response.
 * Both requests feed the one walletBillData observer. That observer reads isLoadMore to decide
 * whether to replace or append rows, so the flag must be set before each request. The adapter is
 * wrapped for an empty state and for load-more, and only the outer wrapper is refreshed.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.WalletBillAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.WalletBillEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_wallet_bill.*

class WalletBillFragment : MVVMFragment<WalletViewModel>() {

    private var mAdapter: WalletBillAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    private val mList = arrayListOf<WalletBillEntity>()
    // Next page to request; for example, a response with loadMorePage 3 makes the next load-more
    // ask for page 3; an empty refresh resets it to 1.
    private var pageNo = 1
    // Tells the shared observer which kind of request produced the incoming result.
    private var isLoadMore = false

    override fun createViewModel(): WalletViewModel = WalletViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener {
            onPullRefresh()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The spinner is switched on directly, and the first load is started by calling
        // onPullRefresh explicitly.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        mViewModel?.getWalletBill(15, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getWalletBill(15, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.walletBillData, Observer<MultiPageEntity<WalletBillEntity>> {
            // Cached results leave the spinner running until the network result arrives.
            if(!it.isCache){
                pr_layout.isRefreshing = false
            }
            it.list?.let { list ->
                if (list.isNotEmpty()) {
                    pageNo = it.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // After a fresh first page, the load-more footer is reset so paging can
                        // continue.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                    return@Observer
                }
            }
            // An empty load-more page means no more data; an empty refresh clears the list and
            // shows the empty view.
            if (isLoadMore) {
                showListEmptyMore(mLoadMoreWrapper)
            } else {
                pageNo = 1
                mList.clear()
                showData(mList)
            }
        })
        registerObserver(mViewModel?.errorData, Observer<String> {
            pr_layout.isRefreshing = false
            // The same handling applies whichever request failed: the spinner stops and the footer
            // shows a failure.
            showLoadMoreFailed(mLoadMoreWrapper)
            UIUtils.showToast(context, it)
        })
    }

    /**
     * 显示数据
     */
    private fun showData(list: ArrayList<WalletBillEntity>) {
        // The adapter is nested inside an EmptyWrapper, which is nested inside the
        // LoadMoreWrapper; the outermost wrapper is set on the view and notified of changes.
        if (mAdapter == null) {
            mAdapter = WalletBillAdapter(context, list, R.layout.recycler_item_wallet_bill)
            rv_wallet_bill.layoutManager = LinearLayoutManager(context)
            rv_wallet_bill.addItemDecoration(RecycleViewDivider(mActivity,
                    LinearLayoutManager.HORIZONTAL, 1,
                    mActivity.resources.getColor(R.color.line_color)))
            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无明细"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_wallet_bill)
            rv_wallet_bill.adapter = mLoadMoreWrapper
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_wallet_bill
}
