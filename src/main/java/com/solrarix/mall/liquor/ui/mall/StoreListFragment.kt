/*
 * Shows a paged list of stores for the store_type in the arguments, loaded through
 * HomeDetailsViewModel.getHomeStoreList with the application's location. A pull refresh requests
 * page 1 and replaces the list. A load-more request asks for pageNo and appends the results. Each
 * non-empty response sets pageNo to its loadMorePage. The adapter and its load-more wrapper are
 * created on the first data and only notified afterwards. Tapping a store opens StoreHomeFragment
 * with its store_id.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.StoreListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import com.solrarix.mall.liquor.ui.home.details.HomeDetailsViewModel
import kotlinx.android.synthetic.main.fragment_store_list.*

/**
 * 首页分类店铺列表，store_type 10..17
 */
class StoreListFragment : MVVMFragment<HomeDetailsViewModel>() {

    companion object {
        /**
         * A title is picked by store_type - 10: type 10 gets the first title and type 17 the last.
         * Types outside that range get a null title through getOrNull.
         */
        private val TITLES = arrayOf("超值酒单", "今日特价", "囤啤必选", "今日好店", "白酒小馆", "葡萄酒小馆", "综合小馆", "特色小馆")

        fun newInstance(args: Bundle): StoreListFragment {
            val fragment = StoreListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val mList = ArrayList<StoreListEntity>()
    private var mAdapter: StoreListAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Records which request is in flight, so the observer knows whether to append to the list or
    // replace it.
    private var isLoadMore = false
    // The page that the next load-more request asks for.
    private var pageNo = 1
    private var storeType = 0

    override fun createViewModel(): HomeDetailsViewModel = HomeDetailsViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_store_list

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        storeType = arguments!!.getInt("store_type")
        title_bar.setTitle(TITLES.getOrNull(storeType - 10))
        title_bar.setLeftLayoutClickListener { pop() }
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load starts after the enter animation, and the spinner is set by hand because
        // no pull gesture started it.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // The refresh asks for page 1 explicitly; pageNo changes only when the response arrives.
        loadStores(1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        loadStores()
    }

    private fun loadStores(page: Int = pageNo) {
        val app = MallApplication.instance
        // A missing application instance or location is sent as 0.0.
        mViewModel?.getHomeStoreList(page, app?.longitude ?: 0.0, app?.latitude ?: 0.0, storeType, 1)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.homeStoreListData, object : Observer<MultiPageEntity<StoreListEntity>> {
            override fun onChange(t: MultiPageEntity<StoreListEntity>) {
                // Only a result not flagged isCache stops the refresh spinner.
                if (!t.isCache) pr_layout.isRefreshing = false
                if (!t.list.isNullOrEmpty()) {
                    pageNo = t.loadMorePage
                    if (!isLoadMore) {
                        mList.clear()
                        // A refresh resets the wrapper's load-more state before the list is
                        // replaced.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    mList.addAll(t.list!!)
                    showData()
                } else if (isLoadMore) {
                    // An empty load-more page keeps the current list and marks the end of the
                    // data.
                    showListEmptyMore(mLoadMoreWrapper)
                } else {
                    // An empty refresh result empties the list and resets paging to page 1.
                    pageNo = 1
                    mList.clear()
                    showData()
                }
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                pr_layout.isRefreshing = false
                // Any error also marks a pending load-more as failed.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    private fun showData() {
        if (mAdapter == null) {
            mAdapter = StoreListAdapter(context, mList, R.layout.recycler_item_store)
            rv_store_list.layoutManager = LinearLayoutManager(context)
            mLoadMoreWrapper = createLoadMoreWrapper(mAdapter, rv_store_list)
            rv_store_list.adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val bundle = Bundle()
                    // A missing item sends store_id 0.
                    bundle.putInt("store_id", mAdapter?.getItem(position)?.storeId ?: 0)
                    start(StoreHomeFragment.newInstance(bundle))
                }
            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
