/*
 * Shows the incoming friend invitations and lets the user accept one. After the enter animation
 * ends, the view model is asked for invite messages. The observer copies each result into mList,
 * and showData either builds the RecyclerView adapter chain on the first delivery or only
 * refreshes it after that. Accepting an invitation shows a loading indicator and calls
 * agreeFriendApply. The success observer then hides the indicator, shows a toast and reloads the
 * list, while the error observer hides it and shows the error text.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.InviteMessageAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.InviteMessageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider

/**
 *新的朋友
 */
class NewFriendFragment: MVVMFragment<FriendViewModel>() {
    /**
     * Wraps mAdapter so that an empty-state view appears when mList has no items; this wrapper is
     * the adapter actually set on the RecyclerView.
     */
    private var mEmptyWrapper: EmptyWrapper? = null
    /**
     * The same instance is handed to InviteMessageAdapter and is refilled in place, never
     * replaced, so the adapter sees new contents without being rebuilt.
     */
    private val mList = ArrayList<InviteMessageEntity>()
    /**
     * Stays null until the first data delivery; showData uses that null to choose between building
     * the list and just notifying it.
     */
    private var mAdapter: InviteMessageAdapter? = null

    override fun createViewModel(): FriendViewModel? {
        return FriendViewModel(this.context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_friend
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        //返回
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load starts here, so the list is not built until the transition has finished
        // and a result arrives.
        mViewModel?.getInviteMessage()
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.inviteMessageData, object : Observer<List<InviteMessageEntity>> {
            override fun onChange(t: List<InviteMessageEntity>?) {
                // Clearing first means a null or empty result leaves mList empty, so the wrapper
                // shows its empty view instead of stale invites.
                mList.clear()
                if (t != null && t.isNotEmpty()) {
                    mList.addAll(t)
                }
                showData(mList)
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, "添加成功")
                // After an accepted request the list is fetched again rather than edited locally.
                mViewModel?.getInviteMessage()
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })

    }

    /**
     * The first call creates the adapter, divider, empty wrapper and click listener; every later
     * call only notifies the wrapper.
     */
    private fun showData(list: ArrayList<InviteMessageEntity>) {
        if (mAdapter == null) {
            mAdapter = InviteMessageAdapter(context, list, R.layout.recycler_item_invite_message)
            view!!.findViewById<RecyclerView>(R.id.rv_invite_msg).apply {
                initLinearLayoutManager(this, LinearLayout.VERTICAL)
                addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1,
                        mActivity.resources.getColor(R.color.line_color)))

                // The empty view's title text is replaced each time the wrapper binds it.
                mEmptyWrapper = object : EmptyWrapper(this@NewFriendFragment.context, mAdapter) {
                    override fun convertEmptyView(emptyView: View) {
                        super.convertEmptyView(emptyView)
                        emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无好友申请"
                    }
                }
                mEmptyWrapper?.setEmptyView(R.layout.view_loading_data_empty)
                adapter = mEmptyWrapper
            }
            // The listener is registered once; each tap shows loading before the request so that
            // the success or error observer can dismiss it.
            mAdapter?.setOnViewClickListener(object : InviteMessageAdapter.ViewClickListener {
                override fun agreeFriendApply(item: InviteMessageEntity) {
                    mActivity.showLoading()
                    mViewModel?.agreeFriendApply(item.easeId)
                }
            })
        } else {
            // Notifies the wrapper rather than mAdapter, because the wrapper is what the
            // RecyclerView holds and it decides between the empty view and the rows.
            mEmptyWrapper?.notifyDataSetChanged()
        }
    }

}
