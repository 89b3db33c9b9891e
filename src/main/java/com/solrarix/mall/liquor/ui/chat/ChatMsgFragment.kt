/*
 * Shows the user's chat conversations in a pull-to-refresh list where each row can be tapped to
 * open the chat or swiped to delete it, with ChatViewModel doing the loading and deleting. Every
 * reload calls getConversationList. That happens on first lazy init, on pull-to-refresh, after a
 * successful delete, and when the "refresh_message_list" string arrives on RxBus. The result comes
 * back through the conversationListData observer, which refills the shared mList and calls
 * showData. showData builds the adapter and EmptyWrapper once and after that only notifies the
 * wrapper.
 */
package com.solrarix.mall.liquor.ui.chat

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.hyphenate.chat.EMConversation
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.utils.UIUtils
import com.renvafen.widget.DividerLine
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.ConversationAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.friend.FriendListFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.solrarix.mall.liquor.widget.SwipeItemLayout

class ChatMsgFragment : MVVMFragment<ChatViewModel>() {

    /**
     * One list instance is handed to the adapter on the first showData call. Later results are
     * copied into it in place, so it must never be reassigned or the adapter would keep showing
     * the old list.
     */
    private val mList = arrayListOf<EMConversation>()
    /**
     * Stays null until the first list result has been shown, and onSupportVisible reads that as
     * meaning the view is fully set up.
     */
    private var mAdapter: ConversationAdapter? = null
    private var mEmptyWrapper: EmptyWrapper? = null

    override fun createViewModel(): ChatViewModel? {
        return ChatViewModel(context!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_msg
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        view!!.findViewById<LinearLayout>(R.id.ll_my_friend).setOnClickListener {
            // Opens the friend list by posting a StartBrotherEvent carrying a new
            // FriendListFragment on the bus, rather than navigating directly.
            RxBus.getDefault().post(StartBrotherEvent(FriendListFragment()))
        }


        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).apply {
            this.setColorSchemeResources(R.color.colorPrimary)
            this.setOnRefreshListener { onPullRefresh() }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The dot is shown only when the unread invite count is above zero. A count of 0 sets it
        // to GONE, so it takes no space in the layout.
        view!!.findViewById<DividerLine>(R.id.dl_chat_dot).visibility = if (UserDataUtil.getUnreadInviteCount() > 0) View.VISIBLE else View.GONE
        // Starts the first load; the list arrives asynchronously through the conversationListData
        // observer.
        mViewModel?.getConversationList()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Skips the update until the first list has been shown; before that, onLazyInitView has
        // already set the dot.
        if (mAdapter != null) {
            view!!.findViewById<DividerLine>(R.id.dl_chat_dot).visibility = if (UserDataUtil.getUnreadInviteCount() > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the bus subscription made in onSubscribeEvent, so refresh events stop touching
        // this fragment after its view is gone.
        RxBus.getDefault().unregister(this)
    }


    override fun onPullRefresh() {
        super.onPullRefresh()
        mViewModel?.getConversationList()
    }


    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.conversationListData, object : Observer<ArrayList<EMConversation>> {
            override fun onChange(data: ArrayList<EMConversation>?) {

                // Stops the refresh spinner on every result, including an empty one.
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing = false

                // Clears and refills the same list, so null or empty data leaves mList empty and
                // the wrapper can show its empty view.
                mList.clear()
                if (data != null && !data.isEmpty()) {
                    mList.addAll(data)
                }
                showData(mList)

            }
        })

        // Fires after deleteConversation succeeds; reloading the list removes the deleted
        // conversation from view.
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                mViewModel?.getConversationList()
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(data: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, data)
            }
        })
    }


    /**
     * On the first call it wires the RecyclerView, adapter, empty view and click handlers. Every
     * later call only refreshes, because the adapter already holds mList.
     */
    private fun showData(list: ArrayList<EMConversation>) {
        if (mAdapter == null) {
            mAdapter = ConversationAdapter(context!!, list, R.layout.recycler_item_conversation)
            view!!.findViewById<RecyclerView>(R.id.rv_conversation).apply {
                this.layoutManager = LinearLayoutManager(this@ChatMsgFragment.context)
                this.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            }
            // Wraps the adapter so an empty list shows the empty-state layout, with the title text
            // replaced in convertEmptyView.
            mEmptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无聊天消息"
                }
            }
            mEmptyWrapper?.setEmptyView(R.layout.view_loading_data_empty)

            view!!.findViewById<RecyclerView>(R.id.rv_conversation).adapter = mEmptyWrapper
            // The swipe touch listener is added only inside the first-call branch, so it is never
            // registered twice.
            view!!.findViewById<RecyclerView>(R.id.rv_conversation).addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))

            mAdapter?.setOnSwipeItemClickListener(object : ConversationAdapter.SwipeItemClickListener {

                // Opens ChatHomeFragment, passing the conversation id under the "ease_id" key.
                override fun onClickMain(item: EMConversation) {
                    val easeId = item.conversationId()
                    val bundle = Bundle()
                    bundle.putString("ease_id", easeId)
                    RxBus.getDefault().post(StartBrotherEvent(ChatHomeFragment.newInstance(bundle)))
                }

                override fun onClickDelete(item: EMConversation) {
                    // Deletion needs confirmation. Cancel has a null listener and does nothing,
                    // and only confirm shows loading and starts the delete, which the successData
                    // or errorData observer later dismisses.
                    IosAlertDialog(context).builder().setTitle("提示").setMsg("是否删除该条聊天消息?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm)) {
                                mActivity.showLoading()
                                mViewModel?.deleteConversation(item.conversationId())
                            }.show()
                }
            })
        } else {
            // The wrapper, not the inner adapter, is what the RecyclerView holds, so the
            // notification goes through it.
            mEmptyWrapper?.notifyDataSetChanged()
        }

    }


    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        // Listens for String events on the bus using the io_main schedulers. Only
        // "refresh_message_list" triggers a reload, and any other string is ignored.
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable<String>(String::class.java)
                .compose(RxSchedulers.io_main<String>())
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(obj: String) {
                        when (obj) {
                            "refresh_message_list" -> mViewModel?.getConversationList()
                        }
                    }
                }))
    }

    companion object {


        fun newInstance(args: Bundle): ChatMsgFragment {
            val fragment = ChatMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
