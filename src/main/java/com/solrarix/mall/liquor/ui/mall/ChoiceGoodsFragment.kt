/*
 * Shows a searchable, sortable two-column grid of goods with pull-to-refresh and paged loading,
 * all fetched through the view model's getGoodsList. Refresh always asks for page 1, while
 * load-more asks for pageNo, which each non-empty response updates. The goodsListData observer
 * reads isLoadMore to decide whether to replace or extend mList, so that flag must be set before
 * each request is sent. The search box and the sort controls only change keyword or sort and then
 * trigger a refresh. The adapter is built on the first delivery of data, and later deliveries only
 * notify the wrapper.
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
import com.solrarix.mall.liquor.adapter.HomeGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_choice_goods.*

class ChoiceGoodsFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {


    // The adapter receives this exact instance once, in showData, and later updates change it in
    // place, so reassigning it would leave the grid showing the old list.
    private var mList: ArrayList<GoodsListEntity> = arrayListOf()
    private var mAdapter: HomeGoodsAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Written by onPullRefresh and onLoadMore just before they request data, and read by the
    // observer when the response arrives to choose between appending and replacing.
    private var isLoadMore = false
    // The page that load-more will request next. It is copied from loadMorePage on each non-empty
    // response and set back to 1 when a refresh returns nothing.
    private var pageNo = 1
    // Changed only by a search action with non-blank text, so a blank search keeps the previous
    // keyword.
    private var keyword: String? = null
    // Null for the default order; the sort controls in onClick set "1", "2", "3" or "4".
    private var sort:String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_choice_goods
    }

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        tv_sort_default.setOnClickListener(this)
        tv_sort_sales.setOnClickListener(this)
        tv_sort_new.setOnClickListener(this)
        ll_sort_price.setOnClickListener(this)

        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
               onPullRefresh()
            }
        })

        // Only the IME search action is handled; other editor actions such as done or next are
        // ignored.
        RxTextView.editorActionEvents(et_search_goods)
                .subscribe(object : Consumer<TextViewEditorActionEvent> {
                    override fun accept(actionEvent: TextViewEditorActionEvent) {
                        if (actionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                            keyword = et_search_goods.text.toString().trim()
                            // A blank entry does nothing, so the current list and keyword stay as
                            // they are.
                            if (!keyword.isNullOrEmpty()) {
                                pr_layout.isRefreshing = true
                                onPullRefresh()
                                hideSoftKeyboard()
                            }


                        }
                    }
                })


    }



    // The first load waits until the enter animation has finished, with the default sort shown as
    // selected.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        tv_sort_default.isSelected = true
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // Requests page 1 no matter what pageNo holds; the observer then replaces the list and
        // resets the load-more footer.
        mViewModel?.getGoodsList(null,1,keyword,"2",sort)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")

        // Uses the page recorded from the last non-empty response, not a local counter.
        mViewModel?.getGoodsList(null,pageNo,keyword,"2",sort)

    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.goodsListData,object : Observer<MultiPageEntity<GoodsListEntity>>{
            override fun onChange(t: MultiPageEntity<GoodsListEntity>) {
                // A cached result leaves the spinner running, so cached goods can appear while the
                // fresh request is still pending.
                if (!t.isCache){
                    pr_layout.isRefreshing = false
                }
                if (!t.list.isNullOrEmpty()){
                    // Saved before the branch, so the next load-more continues from what the
                    // server reported, whether this was a refresh or a load-more.
                    pageNo = t.loadMorePage
                    if (isLoadMore){
                        mList.addAll(t.list!!)
                    }
                    else{
                        mList.clear()
                        mList.addAll(t.list!!)
                        // Runs only after a refresh, so a footer that earlier showed "no more" or
                        // "failed" can load again.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                }
                else{
                    // An empty page after load-more only marks the footer as finished and keeps
                    // the items already shown. An empty refresh clears the grid.
                    if (isLoadMore){
                        showListEmptyMore(mLoadMoreWrapper)
                    }
                    else{
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })

        // Any error stops the spinner and marks the footer failed, even when a refresh made the
        // failing request, and then shows the message as a toast.
        registerObserver(mViewModel?.errorData,object : Observer<String>{
            override fun onChange(t: String) {
                pr_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context,t)
            }
        })
    }


    // On the first call this builds the adapter, layout manager, spacing decoration, load-more
    // wrapper and click handler. On later calls it only notifies the wrapper, because the adapter
    // already holds this list.
    private fun showData(list:ArrayList<GoodsListEntity>){
        if (mAdapter == null){
            mAdapter = HomeGoodsAdapter(context,list,R.layout.recycler_item_home_goods)
            val gridLayoutManager = GridLayoutManager(context,2)
            rv_goods_list.layoutManager = gridLayoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_goods_list.addItemDecoration(object :RecyclerView.ItemDecoration(){
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val width = view.layoutParams.width
                    // Zero or negative widths, such as the MATCH_PARENT and WRAP_CONTENT
                    // constants, give no fixed width to work from, so no offsets are added.
                    if (width <= 0){
                        return
                    }
                    else{
                        val childLayoutPosition = parent.getChildLayoutPosition(view)
                        val displayWidthValue = AutoUtils.getDisplayWidthValue(30)
                        // Even positions form the left column and get margin d. Odd positions get
                        // half of the space left over. For example, with screenWidth 1080, width
                        // 480 and d 30, (1080 - (480 + 30) * 2) / 2 = 30, so the gaps come out
                        // even.
                        if (childLayoutPosition % 2 == 0){
                            outRect.left = displayWidthValue
                        }
                        else{
                            outRect.left = (screenWidth - (width + displayWidthValue) * 2)/2
                        }
                        outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                    }
                }
            })
            // The RecyclerView is given the wrapper, not the adapter, so updates must go through
            // the wrapper.
            mLoadMoreWrapper = createLoadMoreWrapper(mAdapter!!,rv_goods_list)
            rv_goods_list.adapter = mLoadMoreWrapper

            mAdapter?.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // A missing store or goods id is sent to the detail page as 0.
                    val goodsListEntity = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putInt("store_id",goodsListEntity?.storeId?:0)
                    bundle.putInt("goods_id",goodsListEntity?.goodsId?:0)
                    bundle.putInt("goods_type",6)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        }
        else{
            // The adapter shares mList, so notifying the wrapper is enough to show both replaced
            // and appended items.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }

    }

    // Default, sales and new do nothing when clicked while already selected. Otherwise each
    // selects itself, clears every other control including both price arrows, sets sort and
    // refreshes.
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_title_back -> {
                pop()
            }

            R.id.tv_sort_default -> {
                if (tv_sort_default.isSelected){
                    return
                }else{
                    tv_sort_default.isSelected = true
                    tv_sort_sales.isSelected = false
                    tv_sort_new.isSelected = false
                    tv_sort_price.isSelected = false
                    iv_sort_price_up.isSelected = false
                    iv_sort_price_down.isSelected = false
                    sort = null
                    pr_layout.isRefreshing = true
                    onPullRefresh()
                }

            }

            R.id.tv_sort_sales -> {
                if (tv_sort_sales.isSelected){
                    return
                }
                else{
                    tv_sort_default.isSelected = false
                    tv_sort_sales.isSelected = true
                    tv_sort_new.isSelected = false
                    tv_sort_price.isSelected = false
                    iv_sort_price_up.isSelected = false
                    iv_sort_price_down.isSelected = false
                    sort = "1"
                    pr_layout.isRefreshing = true
                    onPullRefresh()
                }
            }

            R.id.tv_sort_new -> {
                if (tv_sort_new.isSelected){
                    return
                }
                else{
                    tv_sort_default.isSelected = false
                    tv_sort_sales.isSelected = false
                    tv_sort_new.isSelected = true
                    tv_sort_price.isSelected = false
                    iv_sort_price_up.isSelected = false
                    iv_sort_price_down.isSelected = false
                    sort = "2"
                    pr_layout.isRefreshing = true
                    onPullRefresh()
                }
            }

            // Unlike the other options, this one refreshes on every click. The first click chooses
            // "3", and each click after that switches between "4" and "3".
            R.id.ll_sort_price -> {
                // Toggles between the two price orders on each click
                if(iv_sort_price_up.isSelected){
                    iv_sort_price_up.isSelected = false
                    iv_sort_price_down.isSelected = true
                    sort = "4"
                }else{
                    iv_sort_price_up.isSelected = true
                    iv_sort_price_down.isSelected = false
                    sort = "3"
                }
                tv_sort_default.isSelected = false
                tv_sort_sales.isSelected = false
                tv_sort_new.isSelected =false
                tv_sort_price.isSelected= true
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        }
    }
}
