/*
 * Shows a paged list of card bill entries loaded through WalletViewModel, with pull-to-refresh and
 * load-more. A refresh asks for page 1 and replaces the rows. A load-more asks for pageNo and
 * appends. The shared isLoadMore flag tells the cardBillData observer which kind of request a
 * reply belongs to. showData builds the adapter chain on the first reply and only notifies it
 * after that.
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
import com.solrarix.mall.liquor.adapter.CardBillAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.CardBillEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_card_bill.*

class CardBillFragment : MVVMFragment<WalletViewModel>() {

    // Set by onPullRefresh and onLoadMore just before each request and read when the reply
    // arrives; if the two overlap, the reply is handled as whichever call ran last.
    private var isLoadMore = false

    // The adapter is built on this same list instance, so it is only cleared and refilled in
    // place, never reassigned.
    private val mList = ArrayList<CardBillEntity>()

    // Page that the next request asks for. An empty refresh resets it to 1, and each non-empty
    // response sets it from loadMorePage.
    private var pageNo = 1

    private var mAdapter: CardBillAdapter? = null

    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun createViewModel(): WalletViewModel = WalletViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_card_bill

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Shows the spinner by hand and then starts the first page-1 load directly.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // A refresh always asks for 15 rows of page 1, whatever pageNo holds.
        mViewModel?.getCardBill(15, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getCardBill(15, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.cardBillData, object : Observer<MultiPageEntity<CardBillEntity>> {
            // Cached replies take the same path as network ones but leave the spinner running, so
            // only a non-cached reply ends the refresh indicator.
            override fun onChange(entity: MultiPageEntity<CardBillEntity>) {
                //设置刷新完成
                if (!entity.isCache) pr_layout.isRefreshing = false
                val list = entity.list
                // An empty load-more page keeps the current rows and only changes the footer; an
                // empty refresh clears the rows and resets pageNo, so the empty view shows.
                if (list.isNullOrEmpty()) {
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                    return
                }
                // Example: a refresh returning 15 rows with loadMorePage 2 sets pageNo to 2, so
                // the next onLoadMore asks for page 2 and appends, giving 30 rows.
                pageNo = entity.loadMorePage
                if (isLoadMore) {
                    mList.addAll(list)
                } else {
                    mList.clear()
                    mList.addAll(list)
                    resetListLoadMore(mLoadMoreWrapper)
                }
                showData(mList)
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String) {
                pr_layout.isRefreshing = false
                // Runs for failed refreshes as well as failed load-mores, since isLoadMore is not
                // checked here.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    private fun showData(list: ArrayList<CardBillEntity>) {
        // Later calls only notify the outer wrapper, which is enough because the adapter already
        // holds mList.
        if (mAdapter == null) {
            mAdapter = CardBillAdapter(context, list, R.layout.recycler_item_card_bill)
            rv_card_bill.layoutManager = LinearLayoutManager(context)
            rv_card_bill.addItemDecoration(RecycleViewDivider(mActivity, 0, 1, mActivity.resources.getColor(R.color.line_color)))
            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无明细"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The adapter sits inside EmptyWrapper, which sits inside LoadMoreWrapper. The
            // RecyclerView gets the outermost one, and mLoadMoreWrapper is null until the first
            // reply reaches showData.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_card_bill)
            rv_card_bill.adapter = mLoadMoreWrapper
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
