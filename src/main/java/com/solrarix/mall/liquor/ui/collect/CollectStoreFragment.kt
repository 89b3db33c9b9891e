/*
 * Shows a paged, pull-to-refresh list of collection entries of type 2, where each row opens a
 * store page or deletes the entry. Requests go through the view model. The collectListData
 * observer either appends the result to mList or replaces it, depending on isLoadMore, and
 * showData then renders mList. On its first call, showData builds the adapter chain, which wraps
 * the adapter in an EmptyWrapper and then in a LoadMoreWrapper; after that it only refreshes it. A
 * successful delete reloads from page 1, and any error stops the spinner and marks load-more as
 * failed.
 */
package com.solrarix.mall.liquor.ui.collect

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CollectStoreAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.CollectListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.solrarix.mall.liquor.widget.SwipeItemLayout
import kotlinx.android.synthetic.main.fragment_collect_store.*

class CollectStoreFragment : MVVMFragment<CollectViewModel>() {
    // The adapter is built with this same list, so it is changed in place and later refreshes only
    // need a notify.
    private val mList = ArrayList<CollectListEntity>()
    private var mAdapter: CollectStoreAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    // Set just before each request and read when the response arrives, to choose between appending
    // and replacing.
    private var isLoadMore = false
    // Next page for load-more, taken from each non-empty response's loadMorePage and set back to 1
    // when the first page comes back empty.
    private var pageNo = 1

    override fun createViewModel() = CollectViewModel(context)

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Setting isRefreshing from code does not fire the refresh listener, so the refresh is
        // started by hand on the next line.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // A refresh always asks for page 1, and pageNo is then updated from the response.
        mViewModel?.getCollectList(2, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getCollectList(2, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.collectListData, Observer<MultiPageEntity<CollectListEntity>> {
            // Only a network result stops the spinner, so it keeps turning while cached data is on
            // screen.
            if (!it.isCache) {
                pr_layout.isRefreshing = false
            }
            val list = it.list
            if (list != null && !list.isEmpty()) {
                // For example, a response with loadMorePage 3 makes the next onLoadMore request
                // page 3.
                pageNo = it.loadMorePage
                if (isLoadMore)
                    mList.addAll(list)
                else {
                    mList.clear()
                    mList.addAll(list)

                    // A fresh first page re-enables paging after an earlier "no more" or failure
                    // state; a cached page leaves it, so no load-more overtakes the fresh page.
                    if (!it.isCache) resetListLoadMore(mLoadMoreWrapper)
                }
                showData(mList)
            } else {
                if (isLoadMore)
                    // An empty later page leaves the list as it is and only switches the footer to
                    // its no-more state.
                    showListEmptyMore(mLoadMoreWrapper)
                else {
                    // An empty first page clears the list, so the empty view configured in
                    // showData is shown.
                    pageNo = 1
                    mList.clear()
                    showData(mList)
                }
            }
        })
        registerObserver(mViewModel?.successData, Observer<Any> {
            mActivity.dismissLoading()
            // After a delete, the list is reloaded from page 1 so that the removed row is gone.
            pr_layout.isRefreshing = true
            onPullRefresh()
        })
        registerObserver(mViewModel?.errorData, Observer<String> {
            mActivity.dismissLoading()
            pr_layout.isRefreshing = false
            // The footer is marked as failed even when the error came from a refresh or a delete.
            showLoadMoreFailed(mLoadMoreWrapper)
            UIUtils.showToast(context, it)
        })
    }

    private fun showData(list: ArrayList<CollectListEntity>) {
        // The chain is built only once. Later calls notify the outermost wrapper, which is the
        // adapter the RecyclerView holds.
        if (mAdapter == null) {
            mAdapter = CollectStoreAdapter(context, list, R.layout.recycler_item_collect_store)
            rv_collect_store.layoutManager = LinearLayoutManager(context)
            rv_collect_store.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1,
                    mActivity.resources.getColor(R.color.line_color)))
            // convertEmptyView changes the title of the empty layout that is set just below.
            val emptyWrapper = object : EmptyWrapper(context, mAdapter!!) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无收藏"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            }
            // This wrapper is outermost and is kept for the reset, no-more and failed calls in
            // dataObserver.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_collect_store)
            rv_collect_store.adapter = mLoadMoreWrapper
            // Needed so that swiping a row can show its delete action.
            rv_collect_store.addOnItemTouchListener(
                    SwipeItemLayout.OnSwipeItemTouchListener(context))
            mAdapter?.setOnSwipeItemClickListener(object : CollectStoreAdapter.SwipeItemClickListener {

                override fun onClickMain(item: CollectListEntity) {
                    val bundle = Bundle()
                    // An entry without a store passes id 0.
                    bundle.putInt("store_id", (item.store?.storeId ?: 0))
                    (parentFragment as BaseFragment).start(StoreHomeFragment.newInstance(bundle))
                }

                override fun onClickDelete(item: CollectListEntity) {
                    // The loading dialog is dismissed by the successData or errorData observer,
                    // whichever the delete reaches.
                    mActivity.showLoading()
                    mViewModel?.deleteCollect(item.collectId)
                }

            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.fragment_collect_store

    companion object {

        fun newInstance(args: Bundle): CollectStoreFragment {
            val fragment = CollectStoreFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
