/*
 * Shows the current user's videos in a three-column grid with pull-to-refresh, paging and
 * multi-select deletion. Refresh and load-more both call the view model's getVideoList, and the
 * isLoadMore flag set just before each call tells the sVideoListData observer whether to replace
 * or append to mList. showData builds the adapter chain once, MyVideoAdapter inside EmptyWrapper
 * inside LoadMoreWrapper, and on later calls only notifies the outer wrapper. The edit button
 * switches into select mode on its first tap and sends the selected ids for deletion on later
 * taps. A successful delete starts a fresh refresh.
 */
package com.solrarix.mall.liquor.ui.friend

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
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
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.MyVideoAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.VideoListEntity
import kotlinx.android.synthetic.main.fragment_my_video.*

class MyVideoFragment : MVVMFragment<FriendViewModel>() {

    // Outermost adapter set on the RecyclerView, null until the first showData; change
    // notifications go through it so that all wrapped layers redraw.
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    // Set before each request and read when the response arrives, so a response is handled by
    // whichever request set the flag last.
    private var isLoadMore = false
    // Once set by the first edit tap it stays true, so every later tap takes the delete branch.
    private var isEdit = false

    // The same instance is passed to showData every time and changed in place with clear and
    // addAll.
    private val mList = ArrayList<VideoListEntity>()

    // Page requested by the next load-more; it comes from the response's loadMorePage and goes
    // back to 1 when a refresh returns nothing.
    private var pageNo = 1
    private var mAdapter: MyVideoAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_my_video

    companion object {
        fun newInstance(args: Bundle): MyVideoFragment {
            val fragment = MyVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): FriendViewModel = FriendViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener {
            onPullRefresh()
        }
        tv_video_edit.setOnClickListener {
            if (isEdit) {
                // Deletion proceeds only if at least one item is selected.
                if (mAdapter?.data?.any { it.isSelected } == true) {
                    mActivity.showLoading()
                    // Builds comma-separated ids; for selected ids 5 and 9 the result is "5,9",
                    // with a comma added only before the second and later ids.
                    val sb = StringBuilder()
                    mAdapter?.data?.forEach {
                        if (it.isSelected) {
                            if (sb.isEmpty()) {
                                sb.append(it.memberVideoId)
                            } else {
                                sb.append(",").append(it.memberVideoId)
                            }
                        }
                    }
                    // The loading dialog shown above is closed by the successData or errorData
                    // observer.
                    mViewModel?.deleteSVideo(sb.toString())
                } else {
                    UIUtils.showToast(context, "请选择要删除的视频")
                }
            } else {
                // Enters select mode and redraws through the outer wrapper so that items can show
                // their selection state.
                tv_video_edit.text = getString(R.string.delete)
                mAdapter?.isEdit = true
                mLoadMoreWrapper?.notifyDataSetChanged()
                isEdit = true
            }
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    /**
     * 懒加载
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Setting the spinner by hand is needed because a refresh started from code does not show
        // it.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Restores the parent's animator after returning, since onItemClick switched it to a
        // vertical animator.
        if (!(parentFragment as BaseFragment).isActivityAnim) {
            (parentFragment as BaseFragment).resetFragmentAnimator()
        }
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // A refresh always asks for page 1; pageNo changes only when a response arrives.
        mViewModel?.getVideoList(UserDataUtil.getUserId(), 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getVideoList(UserDataUtil.getUserId(), pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.sVideoListData, object : Observer<MultiPageEntity<VideoListEntity>> {
            override fun onChange(t: MultiPageEntity<VideoListEntity>) {
                // A cached response keeps the spinner running until a non-cached result arrives.
                if (!t.isCache) pr_layout.isRefreshing = false
                val vList = t.list
                if (vList.isNullOrEmpty()) {
                    if (isLoadMore) {
                        // An empty page during load-more means no more pages; during a refresh it
                        // empties the list so the empty view appears.
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                } else {
                    pageNo = t.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(vList)
                    } else {
                        mList.clear()
                        mList.addAll(vList)
                        // Load-more state is reset only for a non-cached refresh.
                        if (!t.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                }
                // The edit button is hidden while there are no videos.
                tv_video_edit.visibility = if (mList.isEmpty()) View.GONE else View.VISIBLE
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "删除成功")
                pr_layout.isRefreshing = true
                // Reloads from page 1 so that deleted videos disappear.
                onPullRefresh()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                // Marks load-more as failed for any error, including a failed refresh or delete.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    private fun showData(mList: ArrayList<VideoListEntity>) {
        if (null == mAdapter) {
            mAdapter = MyVideoAdapter(context, mList, R.layout.recycler_item_my_video)
            val gridLayoutManager = GridLayoutManager(context, 3)
            rv_user_video.layoutManager = gridLayoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_user_video.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State?
                ) {
                    val width = view.layoutParams.width
                    // Items without a fixed positive width get no offsets.
                    if (width <= 0)
                        return
                    val childLayoutPosition = parent.getChildLayoutPosition(view)
                    val widthLR = AutoUtils.getDisplayWidthValue(30) //分割线
                    // Half the width left after two outer margins and three items; with
                    // screenWidth 1080, widthLR 30 and width 300 this is (1080 - 960) / 2 = 60.
                    val screen: Int = (screenWidth - (widthLR + width * 3 + widthLR)) / 2 //整个布局分割线和item实际所占宽度

                    // The first column of each row gets the outer margin as its left offset.
                    if (childLayoutPosition % 3 == 0) {
                        outRect.left = widthLR
                    } else {
                        if ((childLayoutPosition + 1) % 3 == 0) {
                            // This reduces to screenWidth / 3 - widthLR - width; with the numbers
                            // above, 360 - 30 - 300 = 30.
                            outRect.left =
                                    screen - (screen - (screenWidth / 3 - widthLR - width))
                        } else {
                            // For the middle column, 60 - (360 - 30 - 300) = 30 with the same
                            // numbers.
                            outRect.left = screen - (screenWidth / 3 - widthLR - width)
                        }
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(10)
                }
            })
            val mEmptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    // The empty view's title is replaced each time the wrapper binds it.
                    tvEmptyTitle.text = "暂无视频"
                }
            }
            mEmptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // Wrapping order matters: load-more sits outside the empty wrapper, which sits outside
            // MyVideoAdapter.
            mLoadMoreWrapper = createLoadMoreWrapper(mEmptyWrapper, rv_user_video)
            rv_user_video.adapter = mLoadMoreWrapper
            mAdapter?.onItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The tapped item is passed as a parcelable to VideoPlayFragment, which the
                    // parent fragment starts with a vertical animation.
                    val data = mAdapter?.getItem(position)
                    (parentFragment as BaseFragment).setFragmentAnimator(DefaultVerticalAnimator())
                    val bundle = Bundle()
                    bundle.putParcelable("video_data", data)
                    (parentFragment as BaseFragment).start(VideoPlayFragment.newInstance(bundle) as BaseFragment)
                }
            }
        } else {
            // After the first call the adapters already exist, so only a redraw is needed.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
