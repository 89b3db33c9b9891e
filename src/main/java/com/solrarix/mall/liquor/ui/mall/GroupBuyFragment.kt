/*
 * Shows one store's group-buying goods in a paged list with pull-to-refresh. viewCreate reads the
 * store id and wires the title bar and refresh layout, and onEnterAnimationEnd starts the first
 * load. onPullRefresh and onLoadMore set isLoadMore before asking the view model for a page, and
 * the observer in dataObserver reads that flag to decide whether to replace or append to mList.
 * showData builds the adapter chain once over mList, so later updates only change mList and notify
 * the outer wrapper.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GroupBuyingAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_group_buy.*

/**
 * Describe:拼团
 */
class GroupBuyFragment : MVVMFragment<MallViewModel>() {

    companion object {
        //拼团界面参数
        const val EXTRA_STORE_ID = "store_id"

        /** 创建拼团界面  */
        fun newInstance(args: Bundle): GroupBuyFragment {
            // viewCreate reads EXTRA_STORE_ID from these arguments with !!, so the fragment must
            // be created with a bundle.
            val fragment = GroupBuyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // One flag serves both request kinds, so whichever request was made last decides how the next
    // result is applied.
    private var isLoadMore: Boolean = false
    private var storeId: Int = 0//当前店铺ID
    // The same instance is handed to the adapter and never reassigned, so clearing or adding items
    // and then notifying is what updates the screen.
    private val mList = ArrayList<GroupGoodsEntity>()
    private var mAdapter: GroupBuyingAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Next page for onLoadMore: taken from loadMorePage after any non-empty result, and reset to 1
    // after an empty refresh.
    private var pageNo = 1

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_buy
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        // Bundle.getInt returns 0 when the key is absent.
        storeId = arguments!!.getInt(EXTRA_STORE_ID)
        title_bar.setRightTitleClickListener {
            //拼团规则
            val bundle = Bundle()
            bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=5")
            start(WebViewFragment.newInstance(bundle))
        }
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Setting isRefreshing in code does not fire the refresh listener, so the spinner is shown
        // and the load is started by hand.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // A refresh always asks for page 1; pageNo is then set from the response.
        mViewModel?.getGroupGoods(storeId, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getGroupGoods(storeId, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.groupGoodsListData, object : Observer<MultiPageEntity<GroupGoodsEntity>> {
            override fun onChange(entity: MultiPageEntity<GroupGoodsEntity>) {
                // A cached result keeps the spinner running until a non-cached one arrives.
                if (!entity.isCache) pr_layout.isRefreshing = false
                val list = entity.list
                // A null list is treated the same as an empty one.
                if (list?.isNotEmpty() == true) {
                    //加载更多
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // Only a refresh resets the load-more state, after the old items are
                        // replaced.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    if (isLoadMore) {
                        // An empty load-more keeps the current items and pageNo.
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        // An empty refresh clears the list so the empty view with its text can
                        // show.
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                pr_layout.isRefreshing = false
                // Runs for any error, refresh or load-more, and also stops the spinner.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })
    }

    private fun showData(list: ArrayList<GroupGoodsEntity>) {
        // The first call builds the item adapter, wraps it in the empty wrapper and then the
        // load-more wrapper; later calls only notify the outermost wrapper.
        if (mAdapter == null) {
            mAdapter = GroupBuyingAdapter(context, list, R.layout.recycler_item_group_buying)
            initLinearLayoutManager(rv_group_buy, LinearLayoutManager.VERTICAL)
            rv_group_buy.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {

                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tv_empty_title = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tv_empty_title.text = "暂无拼团"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_group_buy)
            rv_group_buy.adapter = mLoadMoreWrapper

            //item点击监听
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Item may be null, so both ids fall back to 0.
                    val item = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    bundle.putInt("group_buy_id", item?.groupActivityId
                            ?: 0)
                    bundle.putInt("goods_type", 2)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
