/*
 * Shows the crazy-bargain list with pull-to-refresh and paged load-more. A refresh starts
 * automatically once the enter animation ends. onPullRefresh asks for page 1 and onLoadMore asks
 * for pageNo, and both answers come back through crazyBargainListData. There, isLoadMore and the
 * entity's loadMorePage decide whether mList is replaced or extended, and mList is the list handed
 * to the adapter. Errors from errorData stop the spinner, mark the footer as failed and show a
 * toast.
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
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.more.CrazyBargainMoreAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.CrazyListBean
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.activity_crazy_bargaining_details.*

class CrazyBargainingDetailsFragment : MVVMFragment<HomeDetailsViewModel>(), View.OnClickListener {
    private val mList = ArrayList<CrazyListBean>()
    // Holds the loadMorePage of the last non-empty answer, so it is the page the next onLoadMore
    // requests; a refresh puts it back to 1.
    private var pageNo = 1
    // Set by whichever request went out last, refresh or load-more, and read by the list observer
    // to tell appends from replacements.
    private var isLoadMore = false
    private var mCrazyBargainAdapter: CrazyBargainMoreAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    override fun createViewModel(): HomeDetailsViewModel {
        return HomeDetailsViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        bt_back.setOnClickListener(this)
        crazyBargainingRules.setOnClickListener(this)
        pr_crazy_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_crazy_layout.setOnRefreshListener { onPullRefresh() }
    }

    // The first load waits for the enter animation and turns the spinner on by hand, because
    // setting isRefreshing does not call the refresh listener.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        //首次进入自动刷新
        pr_crazy_layout.isRefreshing = true
        onPullRefresh()
    }

    // Resetting both fields before the request makes the answer replace mList rather than append
    // to it.
    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getCrazyBargainList(null, pageNo)
    }

    // Requests the page stored from the previous answer without changing pageNo; pageNo only
    // advances when a non-empty answer arrives.
    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getCrazyBargainList(null, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(msg: String?) {
                // A failure ends both the pull spinner and the load-more footer, whichever request
                // it belonged to.
                pr_crazy_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, msg)
            }
        })
        registerObserver(mViewModel?.crazyBargainListData, object : Observer<MultiPageEntity<CrazyListBean>> {
            override fun onChange(entity: MultiPageEntity<CrazyListBean>) {
                // Only a non-cached answer stops the spinner; a cached one leaves it running.
                if (!entity.isCache) pr_crazy_layout.isRefreshing = false
                // A page-1 answer is the refresh's, even when the footer has asked for more since.
                val more = isLoadMore && entity.loadMorePage > 2
                val list =  entity.list
                if(null != list &&  list.isNotEmpty()){
                    // For example, a refresh answer with loadMorePage 2 replaces the list and sets
                    // pageNo to 2. The next load-more asks for page 2, and its answer, with
                    // loadMorePage 3, counts as more and is appended.
                    pageNo = entity.loadMorePage
                    if (more) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // A fresh first page also resets the load-more footer, which an earlier
                        // empty page may have switched to its end state; a cached page leaves it,
                        // so no load-more overtakes the fresh page.
                        if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                }else{
                    // An empty load-more page keeps what is shown and puts the footer into its end
                    // state, while an empty refresh empties the list.
                    if (more) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()
                        // showData also runs on an empty first answer, so the adapter and wrapper
                        // exist even when nothing came back.
                        showData(mList)
                    }
                }
            }
        })
    }

    private fun showData(list: ArrayList<CrazyListBean>) {
        // Setup runs once. After that, changes already made to mList only need
        // notifyDataSetChanged on the wrapper.
        if (null == mCrazyBargainAdapter) {
            mCrazyBargainAdapter = CrazyBargainMoreAdapter(activity, list, R.layout.item_crazy_bargain_more_layout)
            val manager = LinearLayoutManager(context)
            manager.orientation = RecyclerView.VERTICAL
            rv_crazy_bargaining.layoutManager = manager

            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_crazy_bargaining.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val childWidth = view.layoutParams.width //RecyclerView下的子项宽度
                    // Children without a fixed pixel width, meaning MATCH_PARENT or WRAP_CONTENT,
                    // get no offsets.
                    if (childWidth <= 0) {
                        return
                    }
                    val position = parent.getChildLayoutPosition(view)
                    val space = AutoUtils.getDisplayWidthValue(30)
                    // Even positions get the fixed margin, and odd ones get half of the width left
                    // after two children and two margins.
                    if (position % 2 == 0) {
                        outRect.left = space
                    } else {
                        outRect.left = (screenWidth - (childWidth + space) * 2) / 2
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            // The wrapper, not the inner adapter, is set on the RecyclerView, so the footer states
            // set in the observer show below the list.
            mLoadMoreWrapper = createLoadMoreWrapper(mCrazyBargainAdapter!!, rv_crazy_bargaining)
            rv_crazy_bargaining.adapter = mLoadMoreWrapper
            mCrazyBargainAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    val item = mCrazyBargainAdapter?.getItem(i)
                    val bundle = Bundle()
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    // The bargain activity id goes under bargain_id with goods_type 4, and ids
                    // fall back to 0 when no item is found at the position.
                    bundle.putInt("bargain_id", item?.bargainingActivityId ?: 0)
                    bundle.putInt("goods_type", 4)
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
            //疯狂砍价规则
            R.id.crazyBargainingRules -> {
                val bundle = Bundle()
                // The rules page is loaded by WebViewFragment from the url argument.
                bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=5")
                start(WebViewFragment.newInstance(bundle))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crazy_bargaining_details
    }
}
