/*
 * Shows the signed-in user's own dynamics as a pull-to-refresh, paged list, with delete, like and
 * open-comments actions on each item. Pull-to-refresh and load-more ask the view model for a page,
 * and the replies come back through observers registered in dataObserver. The list observer merges
 * each page into mList, the one list the adapter reads, and then calls showData. That call builds
 * the adapter chain once and afterwards only redraws it. The isLoadMore and pageNo fields hold the
 * paging state shared by the request methods and the list observer.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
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
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.MyDynamicAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.DynamicListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_my_dynamic.*

/**
 * 功能:我的动态
 */
class MyDynamicFragment : MVVMFragment<FriendViewModel>() {

    // Next page to request. An empty refresh resets it to 1, and each non-empty response sets it
    // from getLoadMorePage().
    private var pageNo = 1

    // Set just before each request so the list observer knows whether to append the reply or
    // replace the list with it.
    private var isLoadMore = false

    private var mAdapter : MyDynamicAdapter? = null
    // The adapter is built on this same list, so every change is made in place and then shown with
    // a notify call.
    private val mList = ArrayList<DynamicListEntity>()

    // Outermost adapter on the RecyclerView. It wraps the empty-view wrapper, which wraps
    // mAdapter, and positions and notifications go through it.
    private var mLoadMoreWrapper : LoadMoreWrapper? = null

    override fun createViewModel() : FriendViewModel {
        // Needs the fragment to be attached, because the context is read with a non-null
        // assertion.
        return FriendViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState : Bundle?) {
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onPullRefresh()
            }

        })
    }

    override fun onCreateFragmentAnimator() : FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState : Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Shows the spinner by hand, since the first load is started from code and not by a user
        // swipe.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // Always asks for page 1 and not pageNo; pageNo is moved on only when the reply arrives.
        mViewModel?.getDynamicList(UserDataUtil.getUserId(), 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // Uses the pageNo set by the last non-empty reply, so a failed load-more can be retried
        // for the same page.
        mViewModel?.getDynamicList(UserDataUtil.getUserId(), pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.dynamicListData, object : Observer<MultiPageEntity<DynamicListEntity>> {
            override fun onChange(t : MultiPageEntity<DynamicListEntity>) {
                // A cached reply may be followed by the network reply, so the spinner stays on
                // until a non-cached page arrives.
                if (!t.isCache) {
                    pr_layout.isRefreshing = false
                }
                if (!t.list.isNullOrEmpty()) {
                    // Throws if a non-empty page carries no next-page number.
                    pageNo = t.getLoadMorePage()!!
                    if (isLoadMore) {
                        mList.addAll(t.list!!)
                    } else {
                        mList.clear()
                        mList.addAll(t.list!!)
                        // After a fresh refresh the load-more footer is reset so later pages can load
                        // again; a cached page leaves it, so no load-more overtakes the fresh page.
                        if (!t.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    // An empty page after a load-more marks the end of the list. An empty refresh
                    // clears the list and resets paging, which lets the empty view show.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t : Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "删除成功")
                // After a delete the whole list is reloaded from page 1 and not edited locally.
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        })
        // The value is the adapter position that was liked. It toggles the flag and shifts the
        // count on the item in place; for example, isThumb 0 with 5 likes becomes isThumb 1 with
        // 6, and back again.
        registerObserver(mViewModel?.dynamicLikeData, object : Observer<Int> {
            override fun onChange(t : Int) {
                val item = mAdapter?.getItem(t)
                val isThumb = item?.isThumb
                var thumbNum = item?.thumbNumber ?: 0
                item?.isThumb = if (isThumb == 0) 1 else 0
                item?.thumbNumber = if (isThumb == 0) ++thumbNum else --thumbNum
                mActivity.dismissLoading()
                mLoadMoreWrapper?.notifyItemChanged(t)
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t : String) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                // Marks the load-more footer as failed even when the error came from a refresh,
                // delete or like request.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    /**
     * 展示数据
     * @param list
     */
    private fun showData(list : ArrayList<DynamicListEntity>) {
        // The first call wires the layout manager, the wrappers and the click callbacks. Later
        // calls only redraw, because the adapter already holds mList.
        if (mAdapter == null) {
            mAdapter = MyDynamicAdapter(context!!, list, R.layout.recycler_item_my_dynamic)
            rv_user_dynamic.layoutManager = LinearLayoutManager(context)
            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView : View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle : TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无动态"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The empty wrapper sits inside the load-more wrapper, so the "暂无动态" view takes the
            // place of the rows when the list is empty.
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_user_dynamic)
            rv_user_dynamic.adapter = mLoadMoreWrapper
            mAdapter?.setOnViewClickListener(object : MyDynamicAdapter.ViewClickListener {
                override fun deleteDynamic(item : DynamicListEntity) {
                    mActivity.showLoading()
                    mViewModel?.deleteDynamic(item.memberDynamicId.toString())
                }

                override fun dynamicLike(item : DynamicListEntity, position : Int) {
                    mActivity.showLoading()
                    mViewModel?.dynamicLike(item.memberDynamicId!!, position)
                }

                override fun startUserCommentPage(item : DynamicListEntity) {
                    val bundle = Bundle()

                    // Opening comments needs the item's memberDynamicId and a parent fragment of
                    // type BaseFragment to start the page; both are forced with assertion or cast.
                    bundle.putInt("dynamic_id", item.memberDynamicId!!)
                    (parentFragment as BaseFragment).start(UserCommentFragment.newInstance(bundle))
                }

            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId() : Int {
        return R.layout.fragment_my_dynamic
    }

    companion object {

        fun newInstance(args : Bundle) : MyDynamicFragment {
            val fragment = MyDynamicFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
