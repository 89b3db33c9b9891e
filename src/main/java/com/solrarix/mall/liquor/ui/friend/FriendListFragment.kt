package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.hyphenate.easeui.utils.EaseUserUtils
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.FriendListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.solrarix.mall.liquor.widget.SwipeItemLayout
import kotlinx.android.synthetic.main.fragment_friend_list.*

class FriendListFragment : MVVMFragment<FriendViewModel>() {

    private val mList = arrayListOf<String>()
    private var mAdapter: FriendListAdapter? = null
    private var mEmptyWrapper: EmptyWrapper? = null

    override fun getLayoutId(): Int = R.layout.fragment_friend_list

    override fun createViewModel(): FriendViewModel {
        return FriendViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        title_bar.setRightTitleClickListener(View.OnClickListener {
            start(NewFriendFragment())
        })
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener {
            onPullRefresh()
        }
    }


    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val unreadInviteCount = UserDataUtil.getUnreadInviteCount()
        dl_message_dot.visibility = if (unreadInviteCount > 0) View.VISIBLE else View.GONE
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // mAdapter is set only after the first load. Before that, onEnterAnimationEnd sets the
        // dot.
        if (mAdapter != null) {
            val unreadInviteCount = UserDataUtil.getUnreadInviteCount()
            dl_message_dot.visibility = if (unreadInviteCount > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        mViewModel?.getFriendList()
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.friendListData, object : Observer<List<String>> {
            override fun onChange(list: List<String>?) {
                pr_layout.isRefreshing = false
                // mList is the same list handed to the adapter on first load, so it is refilled in
                // place rather than replaced. A null or empty result leaves it empty, which shows
                // the empty view.
                mList.clear()
                if (!list.isNullOrEmpty()) {
                    mList.addAll(list)
                }
                showData(mList)
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            // A delete succeeded, so reload the list. The spinner is set by hand because a direct
            // call doesn't show it.
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(error: String?) {
                // Errors may come from a delete (loading dialog) or a refresh (spinner), so both
                // are cleared.
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                UIUtils.showToast(context, error)
            }
        })
    }

    // The first call builds the adapter, wrapper and listeners once. Later calls only notify,
    // relying on the adapter sharing this list.
    private fun showData(list: ArrayList<String>) {
        if (mAdapter == null) {
            mAdapter = FriendListAdapter(context, list, R.layout.recycler_item_my_friend)
            rv_friend_list!!.layoutManager = LinearLayoutManager(context)
            rv_friend_list!!.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            mEmptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(view: View) {
                    super.convertEmptyView(view)
                    val tvTitle = view.findViewById<TextView>(R.id.tv_empty_title)
                    tvTitle.text = "暂无好友哦"
                }
            }
            mEmptyWrapper?.setEmptyView(R.layout.view_loading_data_empty)
            rv_friend_list!!.adapter = mEmptyWrapper
            rv_friend_list!!.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
            mAdapter?.setOnSwipeItemClickListener(object : FriendListAdapter.SwipeItemClickListener {
                override fun onClickMain(item: String?) {
                    val bundle = Bundle()
                    // The friend page gets both the user id converted from the ease id and the raw
                    // ease id.
                    bundle.putString("user_id", EaseUserUtils.easeId2UserId(item))
                    bundle.putString("ease_id", item)
                    start(FriendInfoFragment.newInstance(bundle))
                }

                override fun onClickDelete(item: String?) {
                    mActivity.showLoading()
                    mViewModel?.deleteFriend(item)
                }
            })
        } else {
            //刷新
            mEmptyWrapper?.notifyDataSetChanged()
        }
    }

}
