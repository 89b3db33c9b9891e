/*
 * Shows a pull-to-refresh, paged feed of member posts, topped by a header of active users, and
 * routes taps to other pages by posting StartBrotherEvent objects on RxBus. Refresh and load-more
 * both call the view model. Replies come back through the observers registered in dataObserver,
 * which change the shared mList, pageNo and isLoadMore state and then call showData. The first
 * showData call builds the adapter chain of FriendCircleAdapter, then a header wrapper, then a
 * load-more wrapper. Later calls only notify that chain. Likes round-trip through the view model
 * and are applied locally by position.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.FriendCircleAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.getTimeFormatDynamic
import com.solrarix.mall.liquor.getTimeStamp
import com.solrarix.mall.liquor.model.ActiveUserModel
import com.solrarix.mall.liquor.model.DynamicListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent

class FriendCircleFragment : MVVMFragment<FriendViewModel>() {

    companion object {
        /**
         * Builds the fragment with the given bundle as its arguments.
         */
        fun newInstance(args: Bundle) = FriendCircleFragment().apply {
            arguments = args
        }
    }

    /**
     * Next page to request on load-more. It is set from each non-empty reply's loadMorePage and
     * reset to 1 when a refresh returns nothing.
     */
    private var pageNo = 1

    /**
     * Chooses how the dynamic-list observer applies a reply: true appends to mList, false replaces
     * it.
     */
    private var isLoadMore: Boolean = false

    private var mAdapter: FriendCircleAdapter? = null

    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    /**
     * Backing list handed to showData on every reply. The adapter is created once, so later
     * changes are shown by notifying rather than by a new adapter.
     */
    private val mList = ArrayList<DynamicListEntity>()

    override fun getLayoutId(): Int = R.layout.fragment_friend_circle

    override fun createViewModel(): FriendViewModel = FriendViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {

        view?.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.setColorSchemeResources(R.color.colorPrimary)
        view?.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                onPullRefresh()
            }
        })

        //发布动态
        view?.findViewById<ImageView>(R.id.iv_issue_dynamic)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Walks two levels up the parent chain and sets the vertical animator on the
                // grandparent before the issue-post event is sent.
                val fragment = parentFragment as BaseFragment
                val bFragment = fragment.parentFragment as BaseFragment
                bFragment.setFragmentAnimator(DefaultVerticalAnimator())
                RxBus.getDefault().post(StartBrotherEvent(IssueDynamicFragment()))
            }
        })
    }

    /**
     * This fragment itself switches in and out with no animation.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    /**
     * The first load runs lazily. The spinner is turned on by hand because the refresh is started
     * from code rather than by a swipe.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        //加载动态显示
        view?.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.isRefreshing = true
        onPullRefresh()
    }

    /**
     * A refresh reloads both the active-user header and page 1 of the feed.
     */
    override fun onPullRefresh() {
        super.onPullRefresh()
        //加载活跃用户
        mViewModel?.getActiveUserList(false)
        //加载动态
        isLoadMore = false
        // isLoadMore is cleared before the request, so the observer replaces the list.
        mViewModel?.getMemberDynamicList(null, 1)
    }

    /**
     * Requests the page recorded from the last reply. With isLoadMore true, the observer appends
     * instead of replacing.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getMemberDynamicList(null, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        //用户活跃
        registerObserver(mViewModel?.activeUserListData, object : Observer<ActiveUserModel> {
            override fun onChange(t: ActiveUserModel) {
                // Active users go to the adapter, which fills the header view.
                mAdapter?.fetchActiveUserSuccess(t.userList)
            }
        })

        //动态列表
        registerObserver(mViewModel?.dynamicListData, object : Observer<MultiPageEntity<DynamicListEntity>> {
            override fun onChange(t: MultiPageEntity<DynamicListEntity>) {
                // A cached reply leaves the spinner running, so only the network reply stops it.
                if (!t.isCache()) view?.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.isRefreshing = false

                val list = t.list
                // An empty or null list ends load-more with the all-loaded state and leaves pageNo
                // unchanged. After a refresh it clears the feed but still calls showData, so the
                // adapter gets built even when there is no data.
                if (list == null || list.isEmpty()) {
                    //上拉加载则显示已经加载全部数据
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        //下拉刷新则清空列表
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                    return
                }

                // pageNo is taken from the server's reply, not counted locally.
                pageNo = t.loadMorePage

                //如果是上拉加载则把请求回来的数据添加到末尾
                //下拉刷新则替换全部数据
                if (isLoadMore) {
                    mList.addAll(list)
                } else {
                    mList.clear()
                    mList.addAll(list)
                    // After a refresh, the load-more footer is reset so that paging can start
                    // again.
                    resetListLoadMore(mLoadMoreWrapper)
                }
                showData(mList)
            }
        })

        //点赞
        registerObserver(mViewModel?.dynamicLikeData, object : Observer<Int> {
            override fun onChange(integer: Int) {

                // The position includes the single header row, so the item index is one less. For
                // example, position 3 is item 2. The unshifted position is the one passed to
                // notifyItemChanged.
                val item = mAdapter?.getItem(integer-1)
                val isThumb = item?.isThumb
                val mThumbNumber = item?.thumbNumber ?: 0
                // Toggles the like. If isThumb is 0 with a count of 5, it becomes 1 and 6. Any
                // other value becomes 0 and the count drops by one, so 1 and 5 becomes 0 and 4.
                item?.isThumb = if (isThumb == 0) 1 else 0
                item?.thumbNumber = if (isThumb == 0) mThumbNumber +1 else mThumbNumber -1

                // Closes the loading dialog opened in dynamicLike.
                mActivity.dismissLoading()
                mLoadMoreWrapper?.notifyItemChanged(integer)
            }
        })

        //错误
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            // Any view-model error stops all pending indicators: the loading dialog, the refresh
            // spinner and the load-more footer, which is marked as failed. The message is then
            // shown as a toast.
            override fun onChange(t: String) {
                mActivity.dismissLoading()
                view?.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    //展示数据
    private fun showData(list: java.util.ArrayList<DynamicListEntity>){
        // The first call wires the RecyclerView to the load-more wrapper, which wraps the header
        // wrapper, which wraps the adapter. Click listeners are set only in this branch.
        if (mAdapter == null) {
            mAdapter = FriendCircleAdapter(context, list, R.layout.recycler_item_friend_circle)

            view?.findViewById<RecyclerView>(R.id.rv_friend_circle)?.layoutManager = LinearLayoutManager(context)

            //设置头布局
            val headerWrapper = HeaderFooterWrapper(context, mAdapter)
            val headerView = UIUtils.getXmlView(context, R.layout.header_friend_circle)
            // The adapter keeps the header view so that fetchActiveUserSuccess can fill it later.
            mAdapter!!.convertHelpHeaderView(headerView)
            headerWrapper.addHeaderView(headerView)

            mLoadMoreWrapper = createLoadMoreWrapper(headerWrapper, view!!.findViewById<RecyclerView>(R.id.rv_friend_circle))

            view?.findViewById<RecyclerView>(R.id.rv_friend_circle)?.adapter = mLoadMoreWrapper

            mAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    //跳转到好友信息界面
                    val item = mAdapter?.getItem(position-1)
                    val bundle = Bundle()

                    bundle.putString("user_id", item?.memberId.toString())
                    bundle.putString("ease_id", "user_${item?.memberId}")

                    RxBus.getDefault().post(StartBrotherEvent(FriendInfoFragment.newInstance(bundle)))
                }
            })

            //item中的控件被点击
            mAdapter!!.setOnViewClickListener(object : FriendCircleAdapter.ViewClickListener {
                override fun startUserActivePage() {
                    //跳转到用户活跃界面
                    RxBus.getDefault().post(StartBrotherEvent(UserActiveFragment()))
                }

                override fun startUserInfoPage(item: UserInfoEntity?) {
                    //跳转到好友信息界面
                    val bundle = Bundle()

                    bundle.putString("user_id", item?.userId)
                    bundle.putString("ease_id", "user_${item?.userId}")

                    RxBus.getDefault().post(StartBrotherEvent(FriendInfoFragment.newInstance(bundle)))
                }

                override fun startUserCommentPage(item: DynamicListEntity) {
                    //跳转到用户评论界面
                    val bundle = Bundle()
                    bundle.putInt("dynamic_id", item.memberDynamicId)
                    bundle.putString("headImage", item.headImage)
                    bundle.putString("nickname", item.nickname)
                    bundle.putString("content", item.content)
                    // createTime is converted to a timestamp and then formatted for display before
                    // it is passed on.
                    bundle.putString("createTime", getTimeFormatDynamic(getTimeStamp(item.createTime)))
                    bundle.putInt("isThumb", item.isThumb)
                    bundle.putInt("isThumbNum", item.thumbNumber)
                    bundle.putInt("commentNumber", item.commentNumber)
                    bundle.putString("imageUrl", item.images)

                    RxBus.getDefault().post(StartBrotherEvent(UserCommentFragment.newInstance(bundle)))
                }

                // Shows loading and sends the request. The dynamicLikeData observer later toggles
                // the item at this same position, or the error observer closes the dialog.
                override fun dynamicLike(item: DynamicListEntity, position: Int) {
                    mActivity.showLoading()
                    mViewModel?.dynamicLike(item.memberDynamicId, position)
                }
            })
        } else {
            // On later calls, mList has already been changed in place, so a full refresh of the
            // outer wrapper is enough.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
