/*
 * Runs a two-stage mall search screen. A keyword stage shows hot searches and saved history; a
 * result stage lists paged search results with three sort tabs. Every search entry (keyboard
 * action, history tag, hot tag, refresh, load more, sort tab) ends in
 * MallViewModel.getMallSearchResult, and the answer arrives through the observers registered in
 * dataObserver. The fields pageNo, isLoadMore, sort and mList are shared. Callers set isLoadMore
 * and pageNo before a request, and the result observer reads them to choose between replacing and
 * appending. The adapter chain is built on the first result and only refreshed afterwards.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.SearchHistoryAdapter
import com.solrarix.mall.liquor.adapter.SearchHotAdapter
import com.solrarix.mall.liquor.adapter.SearchResultAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.HotSearchEntity
import com.solrarix.mall.liquor.model.MallSearchEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.AutoFlowLayout
import kotlinx.android.synthetic.main.fragment_mall_search.*

class MallSearchFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    override fun createViewModel(): MallViewModel? {
        return MallViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mall_search
    }

    // All six clickable views route to onClick. The two fields below belong to different stages:
    // et_search_goods sits on the keyword stage and et_search_result on the result stage.
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        tv_title_cancel.setOnClickListener(this)
        iv_clear_history.setOnClickListener(this)
        iv_title_back.setOnClickListener(this)
        ll_sort_default.setOnClickListener(this)
        tv_sort_distance.setOnClickListener(this)
        tv_sort_comment.setOnClickListener(this)

        // Only the keyboard search action with non-blank trimmed text switches to the result
        // stage; blank input is ignored and nothing is saved.
        RxTextView.editorActionEvents(et_search_goods).subscribe {
            if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = et_search_goods.text.toString()
                val trim = keyword.trim()
                if (trim.isNotEmpty()) {
                    showSearchResultPage(trim)
                    // 保存搜索记录
                    MallUserSPUtil.util?.saveSearchHistory(trim)
                }
            }
        }
        // Searching again from the result stage stays on the page without the stage-switch
        // animation, and keeps the currently selected sort.
        RxTextView.editorActionEvents(et_search_result).subscribe {
            if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = et_search_result.text.toString()
                val trim = keyword.trim()
                if (trim.isNotEmpty()) {
                    mActivity.showLoading()
                    // Without an application instance, both coordinates fall back to 0.0 and are
                    // still sent.
                    val longitude = MallApplication.instance?.longitude ?: 0.0
                    val latitude = MallApplication.instance?.latitude ?: 0.0
                    // A new keyword is searched from page 1 and replaces the list.
                    isLoadMore = false
                    pageNo = 1
                    mViewModel?.getMallSearchResult(trim, pageNo, longitude, latitude, sort)
                    // 保存搜索记录
                    MallUserSPUtil.util?.saveSearchHistory(trim)
                }
            }
        }
    }

    // Runs once the enter animation has finished. The history layout is only filled when saved
    // history is non-empty.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        showSoftInput(et_search_goods)
        mViewModel?.getMallHotSearch()
        MallUserSPUtil.util?.getSearchHistory()?.let {
            if (it.isNotEmpty()) {
                showSearchHistory(it)
            }
        }
        // With the default tab marked as selected, a tap on it returns early in onClick.
        ll_sort_default.isSelected = true
    }

    // Each history tag searches its own keyword and saves it again.
    private fun showSearchHistory(searchHistory: ArrayList<String>) {
        val adapter = SearchHistoryAdapter(context, searchHistory, R.layout.list_item_search_history)
        (fl_search_history as AutoFlowLayout<String>).setAdapter(adapter)
        fl_search_history.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
                val keyword = adapter.getItem(position) as String
                showSearchResultPage(keyword)
                MallUserSPUtil.util?.saveSearchHistory(keyword)
            }
        })
    }

    // Passed unchanged to every request: null for the default tab, "1" set by the distance tab and
    // "2" by the comment tab.
    private var sort: String? = null
    private var mAdapter: SearchResultAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // The single list handed to SearchResultAdapter; it is only cleared and refilled in place so
    // the adapter built once keeps seeing new data.
    private val mList = ArrayList<MallSearchEntity>()
    // After each non-empty response this is replaced by the response's loadMorePage, so onLoadMore
    // requests whatever page the server named.
    private var pageNo = 1
    // Set by the caller before a request; the result observer reads it to append (true) or replace
    // (false).
    private var isLoadMore = false
    override fun dataObserver() {
        super.dataObserver()
        // An empty or null hot list leaves the hot area untouched.
        registerObserver(mViewModel?.hotSearchData, object : Observer<ArrayList<HotSearchEntity>> {
            override fun onChange(hotSearchList: ArrayList<HotSearchEntity>?) {
                if (hotSearchList != null && hotSearchList.isNotEmpty()) {
                    showHotSearch(hotSearchList)
                }
            }
        })
        registerObserver(mViewModel?.searchResultData, object : Observer<MultiPageEntity<MallSearchEntity>> {
            override fun onChange(entity: MultiPageEntity<MallSearchEntity>?) {
                mActivity.dismissLoading()
                val list = entity?.list
                // The sort bar is shown only when a first page carries items; a later page leaves it.
                if (!isLoadMore) ll_result_sort.visibility = if (list != null && list.isNotEmpty()) View.VISIBLE else View.GONE

                // Empty or null results: during load more, the footer is switched to its no-more
                // state and mList is kept. Otherwise mList is emptied so the empty view appears.
                if (entity == null || list == null || list.isEmpty()) {
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()
                        showSearchResult(mList)
                    }
                    return
                }
                // Only reached with a non-empty list, so pageNo never takes a value from an empty
                // response.
                pageNo = entity.loadMorePage
                if (isLoadMore) {
                    mList.addAll(list)
                } else {
                    mList.clear()
                    mList.addAll(list)
                    // A fresh first page resets the load-more footer, so paging can trigger again
                    // after an earlier end or failure.
                    resetListLoadMore(mLoadMoreWrapper)
                }

                showSearchResult(mList)
            }
        })

        // Any error hides the loading dialog, puts the load-more footer into its failed state and
        // toasts the message.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(msg: String?) {
                mActivity.dismissLoading()
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, msg)
            }
        })
    }

    // Hot tags work like history tags. A null searchKeywords becomes an empty string, which is
    // still searched and saved.
    private fun showHotSearch(hotSearchList: ArrayList<HotSearchEntity>) {
        val adapter = SearchHotAdapter(context, hotSearchList, R.layout.list_item_search_history)
        (fl_search_hot as AutoFlowLayout<HotSearchEntity>).setAdapter(adapter)
        fl_search_hot.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
                val data = adapter.getItem(position) as HotSearchEntity
                val keyword = data.searchKeywords ?: ""
                showSearchResultPage(keyword)
                MallUserSPUtil.util?.saveSearchHistory(keyword)
            }
        })
    }

    // Hides the keyboard and swaps the keyword stage for the result stage with an animation. It
    // copies the keyword into et_search_result, then requests with the current pageNo and sort.
    // The copy matters because refresh, load more and the adapter highlight all read that field.
    private fun showSearchResultPage(keyword: String) {
        // 隐藏软键盘
        hideSoftKeyboard()
        //显示搜索结果界面
        ll_search_keyword.visibility = View.GONE
        ll_search_result.visibility = View.VISIBLE

        //加载动画
        val goodsSearchAnim = AnimationUtils.loadAnimation(context, R.anim.goods_search_in)
        ll_search_result.animation = goodsSearchAnim
        // 显示输入关键词
        et_search_result.setText(keyword)
        // Puts the cursor after the copied keyword.
        et_search_result.setSelection(et_search_result.text.length)

        // 搜索商品
        mActivity.showLoading()
        val longitude = MallApplication.instance?.longitude ?: 0.0
        val latitude = MallApplication.instance?.latitude ?: 0.0
        mViewModel?.getMallSearchResult(keyword, pageNo, longitude, latitude, sort)
    }

    // Restarts from page 1 and replaces the list. The sort tabs also call this after changing
    // sort.
    override fun onPullRefresh() {
        super.onPullRefresh()
        mActivity.showLoading()
        val keyword = et_search_result.text.toString().trim()
        val longitude = MallApplication.instance?.longitude ?: 0.0
        val latitude = MallApplication.instance?.latitude ?: 0.0
        isLoadMore = false
        pageNo = 1
        mViewModel?.getMallSearchResult(keyword, pageNo, longitude, latitude, sort)
    }

    // pageNo comes from the last response. isLoadMore is set to true so the observer appends
    // instead of replacing.
    override fun onLoadMore() {
        super.onLoadMore()
        val keyword = et_search_result.text.toString().trim()
        val longitude = MallApplication.instance?.longitude ?: 0.0
        val latitude = MallApplication.instance?.latitude ?: 0.0
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getMallSearchResult(keyword, pageNo, longitude, latitude, sort)
    }

    // The first call builds SearchResultAdapter inside EmptyWrapper inside LoadMoreWrapper. Later
    // calls only refresh the highlight keyword and notify the outermost wrapper.
    private fun showSearchResult(list: ArrayList<MallSearchEntity>) {
        if (mAdapter == null) {
            mAdapter = SearchResultAdapter(context, list, R.layout.recycler_item_mall_search)
            initLinearLayoutManager(rv_search_result, RecyclerView.VERTICAL)

            // When mList is empty, the wrapper shows view_loading_data_empty with a fixed title.
            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无结果"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The load-more wrapper is the adapter actually set on the RecyclerView, so every
            // later notify goes through it.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_search_result)
            val keyword = et_search_result.text.toString().trim()
            mAdapter?.keyword = keyword
            rv_search_result.adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // If no item is found, store_id falls back to 0.
                    val item = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    start(StoreHomeFragment.newInstance(bundle))
                }
            })

            mAdapter?.setOnViewClickListener(object : SearchResultAdapter.ViewClickListener {
                // Tapping a goods entry inside a result opens its detail page with both store_id
                // and goods_id.
                override fun startSearchStorePage(goods: GoodsListEntity) {
                    val bundle = Bundle()
                    bundle.putInt("store_id", goods.storeId)
                    bundle.putInt("goods_id", goods.goodsId)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            // The keyword is read again because the user may have typed a new search in the result
            // field.
            mAdapter?.keyword = et_search_result.text.toString().trim()
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            //返回
            R.id.iv_title_back, R.id.tv_title_cancel -> pop()
            //清除历史记录
            R.id.iv_clear_history -> {
                // Only the positive button clears stored history and hides the history layout;
                // cancel does nothing.
                IosAlertDialog(context)
                        .builder()
                        .setTitle("提示")
                        .setMsg("是否清除历史记录")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm)) {
                            MallUserSPUtil.util?.clearSearchHistory()
                            fl_search_history.visibility = View.GONE
                        }.show()
            }
            // 默认排序
            R.id.ll_sort_default -> {
                // Re-tapping the active tab returns without a request. Each tab deselects the
                // other two, so exactly one stays selected.
                if (ll_sort_default.isSelected) return
                ll_sort_default.isSelected = true
                tv_sort_distance.isSelected = false
                tv_sort_comment.isSelected = false
                sort = null
                onPullRefresh()
            }
            // 距离/评价排序
            R.id.tv_sort_distance, R.id.tv_sort_comment -> {
                when (v.id) {
                    // 距离排序
                    R.id.tv_sort_distance -> {
                        if (tv_sort_distance.isSelected) return
                        ll_sort_default.isSelected = false
                        tv_sort_distance.isSelected = true
                        tv_sort_comment.isSelected = false
                        // Changing sort reloads from page 1 through onPullRefresh, replacing the
                        // current list.
                        sort = "1"
                        onPullRefresh()
                    }
                    // 评价排序
                    R.id.tv_sort_comment -> {
                        if (tv_sort_comment.isSelected) return
                        ll_sort_default.isSelected = false
                        tv_sort_distance.isSelected = false
                        tv_sort_comment.isSelected = true
                        sort = "2"
                        onPullRefresh()
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

}
