/*
 * Shows the paged list from getSecondKillList in a pull-to-refresh RecyclerView that has a
 * load-more footer. Loading starts when the enter animation ends. A refresh resets pageNo to 1,
 * while a footer load-more requests the current pageNo, and isLoadMore tells the observer which of
 * the two asked. Each answer reaches the secondKillListData observer, which replaces or extends
 * mList, stores the next page in pageNo and passes the list to showData. showData builds the
 * adapter, the item spacing and the footer wrapper on its first call and only notifies on later
 * calls.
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
import com.solrarix.mall.liquor.adapter.more.SecondKillMoreAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.KillListBean
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.fragment_second_kill_details_layout.*

class SecondKillDetailsFragment: MVVMFragment<HomeDetailsViewModel>(), View.OnClickListener  {

    private var mSecondKillMoreAdapter: SecondKillMoreAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Next page a load-more will request; it is set from each non-empty answer's loadMorePage, not
    // incremented here.
    private var pageNo = 1
    // Set by whichever of refresh or load-more ran last, and read by the observer to choose
    // between appending and replacing.
    private var isLoadMore = false
    // The one list handed to the adapter on the first showData call; later answers change it in
    // place.
    private val mList: ArrayList<KillListBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_second_kill_details_layout
    }

    override fun createViewModel(): HomeDetailsViewModel {
        return HomeDetailsViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        bt_back.setOnClickListener(this)
        secondKillRules.setOnClickListener(this)
        pr_kill_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_kill_layout.setOnRefreshListener {
            onPullRefresh()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Setting isRefreshing does not fire the refresh listener, so the first load is started by
        // hand after the spinner is shown.
        pr_kill_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getSecondKillList(null, pageNo)

    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // pageNo only moves when an answer arrives, so a load-more after a failure asks for the
        // same page again.
        mViewModel?.getSecondKillList(null, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        // Any error ends the spinner and marks the footer as failed, whichever request caused it.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(msg: String?) {
                pr_kill_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, msg)
            }
        })
        registerObserver(mViewModel?.secondKillListData, object : Observer<MultiPageEntity<KillListBean>> {
            override fun onChange(entity: MultiPageEntity<KillListBean>) {
                // A cached answer leaves the spinner running until the network answer arrives.
                if (!entity.isCache) {
                    pr_kill_layout.isRefreshing = false
                }
                // A page-1 answer is the refresh's, even when the footer has asked for more since.
                val more = isLoadMore && entity.loadMorePage > 2
                if (entity.list.isNullOrEmpty()) {
                    // An empty load-more page keeps the list and marks the footer as having no
                    // more, while an empty refresh clears the list.
                    if (more) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()
                        showData(mList)
                    }
                    return
                }

                // Only non-empty answers advance the page, so an empty page never moves pageNo
                // past the end.
                pageNo = entity.loadMorePage

                val newDataList = entity.list
                if (more) {
                    // newDataList cannot be null here, because the empty check above has already
                    // returned.
                    mList.addAll(newDataList!!)
                } else {
                    mList.clear()
                    mList.addAll(newDataList!!)

                    //只有在刷新数据后改变FooterView的状态
                    // A cached page leaves it, so no load-more overtakes the fresh page.
                    if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
                }
                showData(mList)
            }
        })
    }

    private fun showData(list: ArrayList<KillListBean>) {
        // The adapter, layout manager, spacing and wrapper are built once, so the spacing is not
        // added twice.
        if (null == mSecondKillMoreAdapter) {
            mSecondKillMoreAdapter = SecondKillMoreAdapter(activity, list, R.layout.item_second_kill_more_layout)
            //创建默认的线性LayoutManager,并设置为 Vertical 模式
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rv_second_kill.layoutManager = linearLayoutManager
            //设置Item之间间隔距离
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_second_kill.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    // This reads the declared layout width, so MATCH_PARENT and WRAP_CONTENT
                    // items, which are negative, get no offsets.
                    val width = view.layoutParams.width
                    //没有布局好的view不显示分割线
                    if (width <= 0) return
                    // 获取item的位置
                    val curPosition = parent.getChildLayoutPosition(view)
                    // 转换dp的单位
                    val marginLeft = AutoUtils.getDisplayWidthValue(30)
                    // 偶数位置的item使用固定左边距
                    if (curPosition % 2 == 0) {
                        outRect.left = marginLeft
                    } else {
                        // 奇数位置的item左边距取屏幕剩余宽度的一半
                        val right = (screenWidth - (width + marginLeft) * 2) / 2
                        outRect.left = right
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            // The RecyclerView gets the wrapper rather than the bare adapter, so footer states and
            // notifications go through mLoadMoreWrapper.
            mLoadMoreWrapper = createLoadMoreWrapper(mSecondKillMoreAdapter, rv_second_kill)
            rv_second_kill.adapter = mLoadMoreWrapper
            mSecondKillMoreAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    val secondKillBean = mSecondKillMoreAdapter?.getItem(position)
                    val bundle = Bundle()
                    // If the item or its id is null, 0 is passed.
                    bundle.putInt("store_id", secondKillBean?.storeId ?: 0)
                    bundle.putInt("sec_kill_id", secondKillBean?.killActivityId ?: 0)
                    bundle.putInt("goods_type", 3)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            // Only a notification is needed, because mList was changed in place.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.bt_back -> {
                pop()
            }
            R.id.secondKillRules -> {
                val bundle = Bundle()
                bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=5")
                start(WebViewFragment.newInstance(bundle))
            }
        }
    }


}
