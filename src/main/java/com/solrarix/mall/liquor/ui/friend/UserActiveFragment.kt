/*
 * Shows a pull-to-refresh list of active users and opens a user's info page when a row is tapped.
 * Loading starts after the enter animation by turning on the refresh spinner and calling
 * onPullRefresh, which requests the active-user list from the view model; a swipe gesture runs the
 * same path. The list observer copies each ActiveUserModel's users into mList and passes it to
 * showData. showData builds the adapter chain on the first delivery and afterwards only notifies
 * the empty-state wrapper. The spinner is stopped by the error observer and by list results whose
 * isCache is false.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.DiscoverUserAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.ActiveUserModel
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider

/**
 * 活跃用户
 */
class UserActiveFragment: MVVMFragment<FriendViewModel>() {

    /**
     * This empty-state wrapper around mAdapter is the adapter set on the RecyclerView, so
     * refreshes must go through it.
     */
    private var mEmptyWrapper: EmptyWrapper? = null
    /**
     * The same instance is given to DiscoverUserAdapter and is cleared and refilled in place on
     * every delivery.
     */
    private val mList = ArrayList<UserInfoEntity>()
    /**
     * Stays null until the first delivery, which is how showData tells a first build from a
     * refresh.
     */
    private var mAdapter: DiscoverUserAdapter? = null

    override fun createViewModel(): FriendViewModel? {
        return FriendViewModel(this.context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_active
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        //返回
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).setColorSchemeResources(R.color.colorPrimary)
        // A swipe gesture calls onPullRefresh, the same path as the initial load.
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).setOnRefreshListener { onPullRefresh() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Setting isRefreshing does not fire the refresh listener, so onPullRefresh is called
        // directly to start the load.
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        // Every refresh, initial or swiped, requests the list with true.
        mViewModel?.getActiveUserList(true)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.activeUserListData, object : Observer<ActiveUserModel> {
            override fun onChange(t: ActiveUserModel?) {
                // The spinner stops only when isCache is false; a cached delivery, or a null
                // model, leaves it running while the list is still redrawn.
                if (t?.isCache == false) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing = false
                }
                // A null model or a null or empty userList leaves mList empty, which makes the
                // wrapper show its empty view.
                mList.clear()
                val userList = t?.userList
                if (userList != null && userList.isNotEmpty()) {
                    mList.addAll(userList)
                }
                showData(mList)
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                // Any error stops the spinner, whatever the list observer last did.
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing = false
                UIUtils.showToast(context, t)
            }
        })

    }

    /**
     * The first call wires up the layout manager, divider, empty wrapper and item click listener;
     * later calls only refresh through the wrapper.
     */
    private fun showData(list: ArrayList<UserInfoEntity>) {
        if (mAdapter == null) {
            mAdapter = DiscoverUserAdapter(context, list, R.layout.recycler_item_discover_user)
            view!!.findViewById<RecyclerView>(R.id.rv_active_user).apply {
                layoutManager = LinearLayoutManager(this@UserActiveFragment.context)
                addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1,
                        mActivity.resources.getColor(R.color.line_color)))

                mEmptyWrapper = object : EmptyWrapper(this@UserActiveFragment.context, mAdapter) {
                    override fun convertEmptyView(emptyView: View) {
                        super.convertEmptyView(emptyView)
                        // The empty view's title text is replaced each time the wrapper binds it.
                        emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无用户哦"
                    }
                }
                mEmptyWrapper?.setEmptyView(R.layout.view_loading_data_empty)
                adapter = mEmptyWrapper
            }

            //item点击事件
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // The row's user is looked up by its position in mAdapter.
                    val item = mAdapter?.getItem(position)
                    val data = Bundle()
                    data.putString("user_id", item?.userId)
                    // ease_id is built by prefixing the user id, so userId "42" gives "user_42".
                    data.putString("ease_id", "user_" + item?.userId)
                    // Opens FriendInfoFragment with both ids in its arguments.
                    start(FriendInfoFragment.newInstance(data))
                }

            })
        } else {
            // Notifies the wrapper so that it can switch between the empty view and the rows.
            mEmptyWrapper?.notifyDataSetChanged()
        }

    }


}
