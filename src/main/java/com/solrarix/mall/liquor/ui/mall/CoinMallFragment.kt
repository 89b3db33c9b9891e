/*
 * Shows coin goods in a two-column grid with keyword search, sort tabs, pull-to-refresh and
 * load-more paging. Refresh, search and sort changes all request page 1 from the view model, while
 * load-more requests pageNo. Responses arrive through goodsListData, and isLoadMore, set just
 * before each request, decides whether the result replaces mList or is appended to it. The
 * adapter, grid layout and load-more wrapper are built on the first delivery in showData; later
 * deliveries only notify the wrapper. Errors stop the spinner, mark the load-more footer as failed
 * and show a toast.
 */
package com.solrarix.mall.liquor.ui.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CoinGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_coin_mall.*

class CoinMallFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    // The one backing list handed to the adapter; it is changed in place, so the adapter sees new
    // data once notified.
    private var mList = ArrayList<GoodsListEntity>()
    private var mAdapter: CoinGoodsAdapter? = null
    // Next page for load-more, copied from each non-empty response's loadMorePage and set back to
    // 1 when a refresh returns nothing.
    private var pageNo = 1
    // Sent as-is to the view model: "1" sales, "5" comments, "3" or "4" for the two price
    // directions, and null until a sort tab is clicked.
    private var sort: String? = null//排序
    private var keyword: String? = null//搜索关键字
    // Set by onPullRefresh and onLoadMore before requesting, so the observer knows whether to
    // append or replace.
    private var isLoadMore = false
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun getLayoutId(): Int = R.layout.fragment_coin_mall

    override fun createViewModel(): MallViewModel? = MallViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        tv_sort_sales.setOnClickListener(this)
        tv_sort_comment.setOnClickListener(this)
        ll_sort_price.setOnClickListener(this)
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onPullRefresh()
            }
        })

        // Only the IME search action with non-empty trimmed text starts a refresh; the keyword is
        // still overwritten when the text is empty, so later refreshes send that empty text.
        RxTextView.editorActionEvents(et_search_goods).subscribe(object : Consumer<TextViewEditorActionEvent> {
            override fun accept(it: TextViewEditorActionEvent) {
                if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = et_search_goods.text.toString().trim()
                    if (keyword != null && keyword!!.isNotEmpty()) {
                        pr_layout.isRefreshing = true
                        onPullRefresh()
                        hideSoftKeyboard()
                    }
                }
            }
        })

    }

    // The first load waits for the enter animation; the sales tab is highlighted, but sort stays
    // null until a tab is clicked.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        tv_sort_sales.isSelected = true
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // Always page 1; pageNo is not touched here and is replaced when the response arrives.
        mViewModel?.getCoinGoodsList(1, keyword, sort)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: " + pageNo + "页数据.........")
        mViewModel?.getCoinGoodsList(pageNo, keyword, sort)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver (mViewModel?.goodsListData, object : Observer<MultiPageEntity<GoodsListEntity>> {
            override fun onChange (entity : MultiPageEntity<GoodsListEntity>) {
                // Cached results leave the spinner running, so it keeps showing until a non-cached
                // result or an error arrives.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }
                // A null or empty page means no more data on load-more, but on refresh it empties
                // the list shown.
                if (entity.list == null || entity.list!!.isEmpty()) {
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                    return
                }

                // For example, if a refresh response carries loadMorePage 2, the next onLoadMore
                // asks for page 2.
                pageNo = entity.loadMorePage

                if (isLoadMore) {
                    mList.addAll(entity.list!!)
                } else {
                    mList.clear()
                    mList.addAll(entity.list!!)
                    // Resetting the footer after a replace lets load-more fire again after an
                    // earlier no-more or failed state.
                    resetListLoadMore(mLoadMoreWrapper)
                }

                showData(mList)
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(errorMsg: String) {
                pr_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, errorMsg)
            }
        })
    }

    private fun showData(list: ArrayList<GoodsListEntity>?) {
        if (mAdapter == null) {
            mAdapter = CoinGoodsAdapter(context, list, R.layout.recycler_item_coin_goods)
            val gridLayoutManager = GridLayoutManager(context, 2)
            rv_coin_goods.layoutManager = gridLayoutManager
            // Read once, when the grid is first built, and captured by the decoration below.
            var screenWidth = ScreenUtils.getScreenWidth(context)
            rv_coin_goods.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    var width = view.layoutParams.width
                    // Items whose layout width is not a positive pixel size get no offsets.
                    if (width <= 0) return
                    var position = parent.getChildLayoutPosition(view)
                    var pLeft = AutoUtils.getDisplayWidthValue(30)
                    // Even positions are the left column and get the fixed margin; odd positions
                    // get half of what is left. For example, a screen of 1080, item width 480 and
                    // pLeft 30 give (1080 - 510 * 2) / 2 = 30.
                    if (position % 2 == 0) {
                        outRect.left = pLeft
                    } else {
                        outRect.left = (screenWidth - (width + pLeft) * 2) / 2
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            // The wrapper, not mAdapter, is set on the RecyclerView, so later updates are notified
            // through it.
            mLoadMoreWrapper = createLoadMoreWrapper(mAdapter, rv_coin_goods)
            rv_coin_goods.adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Null fields or a null item fall back to store and goods ids of 0 in the
                    // bundle.
                    val item = mAdapter?.getItem(position)
                    //进入商品详情页
                    var bundle = Bundle()
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    bundle.putInt("goods_id", item?.goodsId ?: 0)
                    bundle.putInt("goods_type", 5)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                //返回按钮
                pop()
            }
            R.id.tv_sort_sales -> {
                // Tapping the tab that is already active does nothing and starts no request.
                if (tv_sort_sales.isSelected) return
                tv_sort_sales.isSelected = true
                tv_sort_comment.isSelected = false
                tv_sort_price.isSelected = false
                iv_sort_price_up.isSelected = false
                iv_sort_price_down.isSelected = false
                sort = "1"
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
            R.id.tv_sort_comment -> {
                if (tv_sort_comment.isSelected) return
                tv_sort_sales.isSelected = false
                tv_sort_comment.isSelected = true
                tv_sort_price.isSelected = false
                iv_sort_price_up.isSelected = false
                iv_sort_price_down.isSelected = false
                sort = "5"
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
            R.id.ll_sort_price -> {
                // Each tap on the price area switches direction, and the first tap from another
                // tab picks "3" because both arrows start unselected.
                if (iv_sort_price_up.isSelected) {
                    iv_sort_price_up.isSelected = false
                    iv_sort_price_down.isSelected = true
                    sort = "4"
                } else {
                    iv_sort_price_up.isSelected = true
                    iv_sort_price_down.isSelected = false
                    sort = "3"
                }
                tv_sort_sales.isSelected = false
                tv_sort_comment.isSelected = false
                tv_sort_price.isSelected = true
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        }
    }
}
