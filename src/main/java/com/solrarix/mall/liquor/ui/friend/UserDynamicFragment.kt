/*
 * Shows one user's dynamics in a paged list with pull-to-refresh, load-more and a like toggle. The
 * user id comes from the arguments, and each refresh or load-more asks the view model for a page.
 * The dynamicListData observer then rebuilds the list from that page. The isLoadMore flag, set
 * just before each request, tells that observer whether to append the page or replace the list.
 * The adapter and its wrappers are built on the first showData call and are only notified after
 * that.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.UserDynamicAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.DynamicListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_user_dynamic.*

class UserDynamicFragment : MVVMFragment<FriendViewModel>() {

    // This is the one backing list, and showData hands this same instance to the adapter, so
    // clearing and refilling it changes what is displayed.
    private val mList = arrayListOf<DynamicListEntity>()
    private var mAdapter: UserDynamicAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Set before each request and read when the response arrives, to choose between appending and
    // replacing.
    private var isLoadMore: Boolean = false
    // Reset to 1 on refresh, then overwritten by entity.loadMorePage after every non-empty page.
    private var pageNo = 1
    private var userId: String? = null

    override fun createViewModel(): FriendViewModel? = FriendViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Throws if the fragment was created without arguments; newInstance supplies them.
        userId = arguments!!.getString("user_id")
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator? = DefaultNoAnimator()

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getDynamicList(userId, pageNo)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // No increment here: the page sent is whatever the last non-empty response stored.
        mViewModel?.getDynamicList(userId, pageNo)
    }

    override fun getLayoutId(): Int = R.layout.fragment_user_dynamic

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.dynamicListData, object : Observer<MultiPageEntity<DynamicListEntity>> {
            override fun onChange(entity: MultiPageEntity<DynamicListEntity>) {
                val list = entity.list
                // A non-empty page replaces mList on refresh or extends it on load-more. An empty
                // page on load-more shows the no-more state, and on refresh it clears the list so
                // the empty view appears.
                if (!list.isNullOrEmpty()) {
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })
        registerObserver(mViewModel?.dynamicLikeData, object : Observer<Int> {
            override fun onChange(position: Int) {
                // The position comes straight from the adapter's click callback and is reused for
                // the wrapper notification below.
                val item = mAdapter?.getItem(position)
                val isThumb = item?.isThumb
                var thumbNumber = item?.thumbNumber ?: 0
                // Toggle the like state and adjust the like count accordingly
                item?.isThumb = if (isThumb == 0) 1 else 0
                // For example, isThumb 0 with count 5 becomes isThumb 1 with count 6; any other
                // isThumb value becomes 0 and the count drops by one.
                item?.thumbNumber = if (isThumb == 0) ++ thumbNumber else -- thumbNumber
                mActivity.dismissLoading()
                mLoadMoreWrapper?.notifyItemChanged(position)
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(message: String) {
                // The same handler serves both list and like requests, so it always dismisses
                // loading and marks load-more as failed.
                mActivity.dismissLoading()
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, message)
            }
        })
    }

    private fun showData(list: ArrayList<DynamicListEntity>) {
        // Built once, because the adapter keeps a reference to mList; later calls only refresh the
        // wrapper.
        if (mAdapter == null) {
            mAdapter = UserDynamicAdapter(context, list, R.layout.recycler_item_user_dynamic)
            rv_user_dynamic.layoutManager = LinearLayoutManager(context)
            mLoadMoreWrapper = createLoadMoreWrapper(object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无动态"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) }, rv_user_dynamic)
            rv_user_dynamic.adapter = mLoadMoreWrapper
            mAdapter?.setOnViewClickListener(object : UserDynamicAdapter.ViewClickListener {
                override fun dynamicLike(item: DynamicListEntity, position: Int) {
                    mActivity.showLoading()
                    mViewModel?.dynamicLike(item.memberDynamicId, position)
                }

                override fun startUserCommentPage(item: DynamicListEntity) {
                    val bundle = Bundle()
                    bundle.putInt("dynamic_id", item.memberDynamicId)
                    (parentFragment as BaseFragment).start(UserCommentFragment.newInstance(bundle))
                }
            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(args: Bundle): UserDynamicFragment {
            val fragment = UserDynamicFragment()
            // Stores the args so viewCreate can read "user_id".
            fragment.arguments = args
            return fragment
        }
    }
}
