/*
 * Shows a paged list of nearby users, requested from FriendViewModel with the latitude and
 * longitude held by MallApplication, and supports pull-to-refresh and load-more. onLazyInitView
 * starts the first refresh. Responses arrive on aroundUserListData, where isLoadMore decides
 * whether the page is appended to mList or replaces it. The entity's loadMorePage becomes the page
 * number for the next load-more request. showData builds the adapter chain once and afterwards
 * only notifies it. Item taps and the my-friends row open other fragments by posting
 * StartBrotherEvent on RxBus.
 */
package com.solrarix.mall.liquor.ui.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.DiscoverUserAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.friend.FriendInfoFragment
import com.solrarix.mall.liquor.ui.friend.FriendListFragment
import com.solrarix.mall.liquor.ui.friend.FriendViewModel
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_discover.*

/**
 * 发现
 */
class DiscoverFragment : MVVMFragment<FriendViewModel>() {
    // This one list instance is handed to the adapter in showData, so every later clear or addAll
    // on it becomes visible once the wrapper is notified.
    private val mList = arrayListOf<UserInfoEntity>()
    //加载更多适配器
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Stays null until the first response is shown. showData and onSupportVisible use it to tell
    // whether the list UI exists yet.
    private var mAdapter: DiscoverUserAdapter? = null
    //是否是加载更多
    private var isLoadMore = false
    //页数
    private var pageNo = 1

    override fun createViewModel(): FriendViewModel {
        return FriendViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        //修改状态栏颜色
        setStatusBarColor(R.color.title_bar_color)
        //我的好友点击事件
        ll_my_friend.setOnClickListener { RxBus.getDefault().post(StartBrotherEvent(FriendListFragment())) }
        //下拉刷新设置
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    // This runs on first display, and the spinner is set by hand because calling onPullRefresh
    // directly does not start it.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        //显示消息未读小圆点
        dl_message_dot.visibility =
            if (UserDataUtil.getUnreadInviteCount() > 0) View.VISIBLE else View.GONE
        //开始刷新
        pr_layout.isRefreshing = true
        //刷新数据
        onPullRefresh()
    }

    // The dot is only refreshed here once the list has been built, because onLazyInitView sets it
    // for the first display.
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (mAdapter != null) {
            //更新未读消息小圆点
            dl_message_dot.visibility =
                if (UserDataUtil.getUnreadInviteCount() > 0) View.VISIBLE else View.GONE
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.aroundUserListData,
            object : Observer<MultiPageEntity<UserInfoEntity>> {
                // A cached page may be delivered before the network result, so the spinner keeps
                // running until a non-cached entity arrives.
                override fun onChange(entity: MultiPageEntity<UserInfoEntity>) {
                    //如果不是缓存的才停止刷新
                    if (!entity.isCache) {
                        //停止刷新
                        pr_layout.isRefreshing = false
                    }
                    //获取数据
                    val list = entity.list
                    // Only a non-empty page moves pageNo. For example, if loadMorePage is 2, the
                    // next onLoadMore requests page 2.
                    if (list != null && list.isNotEmpty()) {
                        //获取实际加载的页数
                        pageNo = entity.loadMorePage
                        // isLoadMore was set by whichever of onPullRefresh or onLoadMore was
                        // called last, so it decides between appending and replacing.
                        if (isLoadMore) {
                            //添加数据
                            mList.addAll(list)
                        } else {
                            //请求/刷新数据
                            mList.clear()
                            // After a refresh replaces the list, the load-more footer is reset so
                            // paging can start again.
                            mList.addAll(list)
                            //重置是否可加载更多
                            resetListLoadMore(mLoadMoreWrapper)
                        }
                        //显示数据
                        showData(mList)
                    } else {
                        //是加载更多
                        if (isLoadMore) {
                            //显示没有更多数据
                            showListEmptyMore(mLoadMoreWrapper)
                        } else {
                            //清空数据
                            pageNo = 1
                            // An empty refresh resets paging to page 1 and leaves mList empty, so
                            // the EmptyWrapper shows its empty view.
                            mList.clear()
                            //显示数据
                            showData(mList)
                        }
                    }
                }
            })
        // Any error stops the spinner and marks load-more as failed, whether the failed request
        // was a refresh or a load-more.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(msg: String?) {
                //停止刷新
                pr_layout.isRefreshing = false
                //显示加载更多失败
                showLoadMoreFailed(mLoadMoreWrapper)
                //提示错误
                UIUtils.showToast(context, msg)
            }
        })
    }

    // A refresh always asks for page 1. pageNo is not reset here and is replaced when the response
    // arrives.
    override fun onPullRefresh() {
        super.onPullRefresh()
        //设置不是加载更多
        isLoadMore = false
        //开始请求
        mViewModel?.getAroundUserList(
            MallApplication.instance?.latitude, MallApplication.instance?.longitude,
            1
        )
    }

    // The page requested is whatever the last non-empty response stored in pageNo.
    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        //开始请求
        mViewModel?.getAroundUserList(
            MallApplication.instance?.latitude, MallApplication.instance?.longitude,
            pageNo
        )
    }

    // The first call builds the adapter, divider and wrappers. Later calls only notify, which
    // relies on list being the same mList instance each time.
    private fun showData(list: ArrayList<UserInfoEntity>) {
        if (null == mAdapter) {
            mAdapter = DiscoverUserAdapter(context, list, R.layout.recycler_item_discover_user)
            rv_discover_user.layoutManager = LinearLayoutManager(context)
            rv_discover_user.addItemDecoration(
                RecycleViewDivider(
                    mActivity,
                    LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)
                )
            )
            // The empty view appears when the inner adapter has no items, and its title is set to
            // the text below.
            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无用户"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The chain is DiscoverUserAdapter inside EmptyWrapper inside the load-more wrapper.
            // The outer wrapper is kept because the reset, no-more and failed helpers act on it.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_discover_user)
            rv_discover_user.adapter = mLoadMoreWrapper
            // The click listener sits on the inner adapter, and the tapped user's id is sent to
            // FriendInfoFragment both plainly and with a "user_" prefix.
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val user = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("user_id", user?.userId)
                    bundle.putString("ease_id", "user_${user?.userId}")
                    RxBus.getDefault()
                        .post(StartBrotherEvent(FriendInfoFragment.newInstance(bundle)))
                }
            })
        } else {
            // Notifying only the outermost wrapper refreshes the whole chain, because mList was
            // changed in place.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty Bundle, since it takes no arguments.
         */
        fun newInstance(): DiscoverFragment {
            val args = Bundle()
            val fragment = DiscoverFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover
    }
}
