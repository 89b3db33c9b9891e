/*
 * Shows the user's mall browsing history as a two-column, paged grid with pull-to-refresh,
 * load-more and a clear-all action. onPullRefresh resets pageNo to 1 and onLoadMore asks for the
 * current pageNo, both through the view model. Answers come back through the observers registered
 * in dataObserver. The page observer replaces or extends mList, then showData either builds the
 * adapter chain once or just notifies it. The first load starts after the enter animation ends, a
 * successful clear starts a fresh refresh, and any error ends the loading state and shows a toast.
 */
package com.solrarix.mall.liquor.ui.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.MallHistoryAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MallHistoryEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_mall_history.*

/**
 * 类名称：商城->历史足迹
 */
class MallHistoryFragment : MVVMFragment<MallViewModel>() {
    // Each non-empty answer sets this to its loadMorePage, which the next onLoadMore requests; a
    // refresh sets it back to 1.
    private var pageNo = 1  // 请求页码
    // The one list handed to the adapter; later answers only change it in place before showData
    // notifies.
    private val mList = ArrayList<MallHistoryEntity>()
    private var mAdapter: MallHistoryAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // True when the latest request came from the footer; the observer also checks the page, so a
    // stale flag cannot append a first page.
    private var isLoadMore = false
    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_mall_history
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the positive button clears; its loading dialog stays up until successData
                // or errorData dismisses it.
                IosAlertDialog(context).builder().setTitle("提示").setMsg("是否确认清空历史足迹")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                mActivity.showLoading()
                                mViewModel?.cleanMallHistory()
                            }

                        }).show()
            }
        })
        pr_layout.setColorSchemeResources(R.color.colorPrimary)

        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Shows the spinner by hand, because calling onPullRefresh directly does not show it.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getMallHistory(pageNo)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: $pageNo 页数据.........")
        mViewModel?.getMallHistory(pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.mallHistoryData, object : Observer<MultiPageEntity<MallHistoryEntity>> {
            override fun onChange(entity: MultiPageEntity<MallHistoryEntity>) {
                // Only a non-cached answer stops the spinner, so a cached page shown first leaves
                // it running.
                if (!entity.isCache) pr_layout.isRefreshing = false
                // A page-1 answer is the refresh's, even when the footer has asked for more since.
                val more = isLoadMore && entity.loadMorePage > 2
                val list = entity.list
                if (list != null && list.isNotEmpty()) {
                    // For example, after a first page whose loadMorePage is 2, the next footer
                    // request asks for page 2.
                    pageNo = entity.loadMorePage

                    if (more) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // A fresh refresh resets the load-more state so paging can start again
                        // after an earlier end of list; a cached page leaves it, so no load-more
                        // overtakes the fresh page.
                        if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                    // The clear action is offered only while there is history to clear.
                    title_bar.setRightTitle("清空足迹")
                    return
                }
                // An empty footer page marks the end of the list and keeps the items already
                // shown.
                if (more) {
                    showListEmptyMore(mLoadMoreWrapper)
                } else {
                    // An empty refresh drops any stale items, so the grid holds none, and hides
                    // the clear action.
                    mList.clear()
                    showData(mList)
                    title_bar.setRightTitle("")
                }
            }
        })

        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {

                mActivity.dismissLoading()
                // Reloads from page 1 after a clear, with the spinner shown by hand as on first
                // entry.
                pr_layout.isRefreshing = true
                onPullRefresh()
            }

        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                // Lets the footer show a failed state after a failed load-more.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }

        })
    }

    private fun showData(list: ArrayList<MallHistoryEntity>) {
        // Builds the adapter chain only on the first answer, then only notifies it.
        if (null == mAdapter) {
            mAdapter = MallHistoryAdapter(context, list, R.layout.recycler_item_home_goods)
            val manager = GridLayoutManager(context, 2)
            rv_mall_history.layoutManager = manager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_mall_history.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val width = view.layoutParams.width
                    // Views without a fixed pixel width, such as MATCH_PARENT or WRAP_CONTENT,
                    // which are negative, get no offsets, since the centring needs a real width.
                    if (width <= 0) return
                    val position = parent.getChildLayoutPosition(view)
                    val width30 = AutoUtils.getDisplayWidthValue(30)
                    // 两列网格，右列左边距使两列居中
                    if (position % 2 == 0) {
                        outRect.left = width30
                    } else {
                        // For example, with a 1080 screen, a 450 item and a 30 margin, the right
                        // column gets (1080 - 2 * 480) / 2 = 60.
                        outRect.left = (screenWidth - 2 * (width + width30)) / 2

                    }
                    // Positions 0 and 1 form the first row, so only they get the top gap.
                    if (0 == position || 1 == position) {
                        outRect.top = AutoUtils.getDisplayHeightValue(20)
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)

                }


            })
            val emptyWrapper = EmptyWrapper(context, mAdapter)
            emptyWrapper.setEmptyView(R.layout.item_my_history_empty_data)
            // Chain is item adapter inside the empty wrapper inside the load-more wrapper, and the
            // outermost goes to the RecyclerView.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_mall_history)
            rv_mall_history.adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val entity = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    // A missing goods entry sends id 0 to the detail page.
                    bundle.putInt("store_id", entity?.goods?.storeId ?: 0)
                    bundle.putInt("goods_id", entity?.goods?.goodsId ?: 0)
                    start(GoodsDetailFragment.newInstance(bundle))
                }

            })
        } else {
            // Notifies the outermost wrapper so that the empty view and the footer are laid out
            // again along with the items.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
