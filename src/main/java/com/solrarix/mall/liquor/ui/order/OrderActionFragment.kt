/*
 * Shows a screen after an order action: a header chosen by the action type, above a two-column
 * grid of recommended goods that loads page by page through the view model. viewCreate reads the
 * type and order from the arguments. The first request is sent only once the enter animation ends.
 * Each later request comes from onLoadMore, using the page number the previous result returned.
 * Results reach the goodsListData observer, which appends to or replaces mList; showData then
 * builds the adapter chain once and afterwards only refreshes it.
 */
package com.solrarix.mall.liquor.ui.order

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.OrderActionGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderListEntity
import com.solrarix.mall.liquor.ui.main.MainFragment
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import kotlinx.android.synthetic.main.fragment_order_action.*

class OrderActionFragment : MVVMFragment<OrderViewModel>() {

    /**********************************变量定义区**********************************/
    private var type = 0
    // Passed unchanged to the comment screen in onOrderComment; it stays null if the argument is
    // absent.
    private var order: OrderListEntity? = null
    private var mAdapter: OrderActionGoodsAdapter? = null
    // The adapter is built on this list instance, so results clear and refill it in place and a
    // notify is enough to redraw.
    private var mList = ArrayList<GoodsListEntity>()
    // Replaced with entity.loadMorePage only when a non-empty page arrives, so an empty or failed
    // response leaves it unchanged.
    private var pageNo = 1
    // Decides in the goods observer whether a result is appended to mList or replaces it.
    private var isLoadMore = false
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    companion object {

        fun newInstance(args: Bundle) = OrderActionFragment().apply {
            arguments = args
        }
    }

    /**********************************自定义方法区**********************************/
    override fun createViewModel() = OrderViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (title_bar as AppTitleBar).setLeftLayoutClickListener{
            this@OrderActionFragment.pop()
        }

        // type picks the header variant in convertOrderActionHeaderView.
        type = arguments.getInt("type")
        order = arguments.getParcelable("order_detail")
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mViewModel?.getLikeGoodsList(pageNo)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: " + pageNo + "页数据.........")

        mViewModel?.getLikeGoodsList(pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.goodsListData, object : Observer<MultiPageEntity<GoodsListEntity>>{
            override fun onChange(entity: MultiPageEntity<GoodsListEntity>) {
                val list = entity.list
                // A null list takes the same branch as an empty one.
                if (list?.isNotEmpty() == true) {
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // Called only when a fresh result replaces the list, not when a page is
                        // appended.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    if (isLoadMore) {
                        // An empty extra page keeps the goods already shown and just updates the
                        // load-more footer.
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String>{
            override fun onChange(s: String) {
                // Any error message marks the load-more footer as failed before the toast appears,
                // even on the first load.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })
    }

    private fun showData(list: ArrayList<GoodsListEntity>) {
        // The first call builds the decoration, the wrappers and the listeners; later calls only
        // refresh.
        if (mAdapter == null) {
            mAdapter = OrderActionGoodsAdapter(context, list, R.layout.recycler_item_home_goods)
            val manager = GridLayoutManager(context, 2)
            rv_goods_list.layoutManager = manager

            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_goods_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val width = view.layoutParams.width
                    // MATCH_PARENT and WRAP_CONTENT are negative, so views without a fixed width,
                    // such as a full-width header, get no offsets.
                    if (width <= 0) {
                        return
                    }

                    val childLayoutPosition = parent.getChildLayoutPosition(view)
                    val margin = AutoUtils.getDisplayWidthValue(30)
                    // Odd positions get the fixed gap, and even positions get half the space the
                    // pair leaves free. For example, with screen 1080, width 480 and margin 30:
                    // (1080 - 2 × 510) / 2 = 30.
                    if (childLayoutPosition % 2 != 0) {
                        outRect.left = margin
                    } else {
                        outRect.left = (screenWidth - 2 * (width + margin)) / 2
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })

            val headerFooterWrapper = HeaderFooterWrapper(context, mAdapter)
            val viewHeader = UIUtils.getXmlView(context, R.layout.header_order_action)
            mAdapter?.convertOrderActionHeaderView(viewHeader, type)
            headerFooterWrapper.addHeaderView(viewHeader)
            // Wrapping order is goods adapter, then header wrapper, then load-more wrapper; the
            // RecyclerView holds the outermost one.
            mLoadMoreWrapper = createLoadMoreWrapper(headerFooterWrapper, rv_goods_list)
            rv_goods_list.adapter = mLoadMoreWrapper

            mAdapter?.setOnOrderActionCallback(object : OrderActionGoodsAdapter.OrderActionCallback {
                override fun onBackHome() {
                    start(MainFragment.newInstance(), SINGLETASK)
                }

                override fun onViewOrder() {
                    // Returns to the main screen first, then posts the events that open and
                    // refresh the order list.
                    start(MainFragment.newInstance(), SINGLETASK)
                    RxBus.getDefault().post("start_order_page")
                    RxBus.getDefault().post("refresh_order_list")
                }

                override fun onOrderComment() {
                    val bundle = Bundle()
                    bundle.putParcelable("order_detail", order)
                    // Opens the comment screen and removes this one from the back stack.
                    startWithPop(OrderCommentFragment.newInstance(bundle))
                }
            })

            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // position includes the header view
                    val entity = mAdapter?.getItem(position - 1)
                    val bundle = Bundle()
                    // If no entity is found, the ids fall back to 0.
                    bundle.putInt("store_id", entity?.storeId ?: 0)
                    bundle.putInt("goods_id", entity?.goodsId ?: 0)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            // Only the outermost wrapper is notified; it sees mList changes through the shared
            // list.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.fragment_order_action
}
