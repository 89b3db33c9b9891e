/*
 * Shows one user's videos as a paged three-column grid, loaded through FriendViewModel. The first
 * lazy init refreshes page 1, and load-more requests reuse pageNo, which the observer advances
 * from each non-empty response. The observer appends to or replaces mList, depending on which
 * request ran last. showData builds the adapter chain once and later only notifies it. Tapping an
 * item gives the parent fragment a vertical animator and starts the player; onSupportVisible
 * resets the parent's animator unless it is flagged for activity animation.
 */
package com.solrarix.mall.liquor.ui.friend

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.UserVideoAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.VideoListEntity
import kotlinx.android.synthetic.main.fragment_user_video.*

class UserVideoFragment : MVVMFragment<FriendViewModel>() {

    private var mAdapter: UserVideoAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    private var userId: String? = null

    // The same list object is handed to the adapter at creation and is only mutated in place, so
    // notifyDataSetChanged sees later pages.
    private val mList: ArrayList<VideoListEntity> = ArrayList()
    // Replaced only from loadMorePage on a non-empty response, so an empty or failed page leaves
    // it unchanged for the next load-more.
    private var pageNo: Int = 1
    // Set just before each request so the observer knows whether to append (load more) or replace
    // (refresh).
    private var isLoadMore: Boolean = false

    override fun createViewModel(): FriendViewModel {
        return FriendViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Throws if the fragment was built without arguments; newInstance is expected to supply a
        // "user_id" string.
        userId = arguments!!.getString("user_id")
    }


    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        onPullRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val parentFragment = parentFragment as BaseFragment
        if (!parentFragment.isActivityAnim) {
            parentFragment.resetFragmentAnimator()
        }
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getVideoList(userId, pageNo)
    }


    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: " + pageNo + "页数据.........")
        mViewModel?.getVideoList(userId, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.sVideoListData, object : Observer<MultiPageEntity<VideoListEntity>> {
            override fun onChange(data: MultiPageEntity<VideoListEntity>?) {
                val recordList = data!!.list
                if (recordList != null && recordList.isNotEmpty()) {
                    // For example, a response with loadMorePage 3 makes the next onLoadMore
                    // request page 3.
                    pageNo = data.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(recordList)
                    } else {
                        mList.clear()
                        mList.addAll(recordList)
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    // 显示更多的数据
                    showData(mList)
                    return
                }
                // On an empty load-more page the items are kept and the wrapper shows its no-more
                // state; an empty refresh clears the list so the empty view appears.
                if (isLoadMore) {
                    showListEmptyMore(mLoadMoreWrapper)
                } else {
                    mList.clear()
                    showData(mList)
                }

            }

        })

        // Every view model error is reported as a failed load-more, even one from a refresh, and
        // its message is toasted.
        registerObserver(mViewModel?.errorData, object : Observer<String?> {
            override fun onChange(data: String?) {
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, data)
            }
        })
    }

    private fun showData(list: ArrayList<VideoListEntity>) {
        // A null adapter marks first use: layout manager, decoration, wrappers and click listener
        // are set up exactly once.
        if (mAdapter == null) {
            mAdapter = UserVideoAdapter(context, list, R.layout.recycler_item_user_video)
            val layoutManager = GridLayoutManager(context, 3)
            rv_user_video.layoutManager = layoutManager

            //屏幕宽度
            val windowWidth = ScreenUtils.getScreenWidth(context)
            rv_user_video.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val vWidth = view.layoutParams.width
                    // Items without a fixed positive width (match_parent or wrap_content give
                    // negative values) get no offsets.
                    if (vWidth <= 0)
                        return
                    val spanCount = 3
                    val childPosition = parent.getChildLayoutPosition(view)
                    val leftValue = AutoUtils.getDisplayWidthValue(30)
                    // Worked case with windowWidth 1080, vWidth 300 and leftValue 30: leaveWidth =
                    // 1080 - (900 + 60) = 120, so rightSpace = 60.
                    val leaveWidth = windowWidth - (vWidth * spanCount + leftValue * 2)
                    val rightSpace = leaveWidth / 2
                    if (childPosition % spanCount == 0) { //第一个左边间距
                        outRect.left = leftValue
                    } else if ((childPosition + 1) % spanCount == 0) { //最后一个左边间距
                        val avgRightSpace = windowWidth / spanCount
                        // This reduces to avgRightSpace - leftValue - vWidth; with the numbers
                        // above, 360 - 30 - 300 = 30.
                        outRect.left = rightSpace - (rightSpace - (avgRightSpace - leftValue - vWidth))
                    } else { //中间一个左边间距
                        // With the same numbers, 60 - (360 - 30 - 300) = 30, so the middle and
                        // last columns get equal left gaps.
                        outRect.left = rightSpace - (windowWidth / 3 - leftValue - vWidth)
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(10)
                }
            })
            val emptyWrapper: EmptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val textView = emptyView.findViewById(R.id.tv_empty_title) as TextView
                    textView.text = "暂无视频"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The chain runs adapter inside empty wrapper inside load-more wrapper, and the
            // RecyclerView gets the outermost one.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_user_video)
            rv_user_video.adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The position is taken as given into mAdapter's items, and the entity travels
                    // to the player as a Parcelable under "video_data".
                    val videoData = mAdapter?.getItem(position)
                    (parentFragment as BaseFragment).setFragmentAnimator(DefaultVerticalAnimator())
                    val bundle = Bundle().apply {
                        putParcelable("video_data", videoData)
                    }
                    (parentFragment as BaseFragment).start(VideoPlayFragment.newInstance(bundle))
                }
            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * 获取布局id
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_user_video
    }




    companion object {

        fun newInstance(args: Bundle): UserVideoFragment {
            val fragment = UserVideoFragment()
            // These arguments must carry "user_id", which viewCreate reads with a non-null
            // assertion.
            fragment.arguments = args
            return fragment
        }
    }

}
