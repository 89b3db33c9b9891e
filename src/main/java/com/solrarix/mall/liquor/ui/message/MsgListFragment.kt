/*
 * Shows one category of messages as a paged, pull-to-refresh list and lets the user clear that
 * category. The arguments pick the category and title. The first load starts when the enter
 * animation ends. Pull-to-refresh and the load-more footer both call getMessageList, and every
 * answer arrives through the observers registered in dataObserver. Those observers share mList,
 * pageNo and isLoadMore: each non-empty answer sets pageNo, and isLoadMore decides whether the
 * answer replaces or extends mList.
 */
package com.solrarix.mall.liquor.ui.message

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.MessageListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MsgListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_msg_list.*

class MsgListFragment : MVVMFragment<MessageViewModel>() {


    // Holds every loaded page in order. Changes reach the screen only through showData.
    private val mList = ArrayList<MsgListEntity>()
    // Page sent with the next request. A refresh resets it to 1, and otherwise it comes from the
    // last non-empty answer's loadMorePage, so onLoadMore never increments it.
    private var pageNo = 1
    private var mAdapter: MessageListAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // True when the latest request came from the load-more footer. The list observer reads it to
    // choose between appending and replacing.
    private var isLoadMore = false
    // Message category sent with every list and clear request. viewCreate overwrites the 1 with
    // the argument, which Bundle.getInt reads as 0 if it is absent.
    var type: Int = 1

    companion object {
        const val EXTRA_MESSAGE_TYPE = "message_type"
        const val EXTRA_MESSAGE_TITLE = "message_title"

        /**
         * The bundle should carry EXTRA_MESSAGE_TYPE and EXTRA_MESSAGE_TITLE, because viewCreate
         * reads both.
         */
        fun newInstance(args: Bundle): MsgListFragment {
            val fragment = MsgListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_list
    }

    override fun createViewModel(): MessageViewModel {
        return MessageViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                pop()
            }
        })


        type = arguments.getInt(EXTRA_MESSAGE_TYPE)
        val title = arguments.getString(EXTRA_MESSAGE_TITLE)

        title_bar.setTitle(title)

        // Ask for confirmation before clearing all messages of this type
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                IosAlertDialog(context).builder()
                        .setTitle("提示")
                        .setMsg("是否确认清空消息")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // The loading dialog stays up until successData or errorData
                                // dismisses it.
                                mActivity.showLoading()
                                mViewModel?.cleanMessage(type)
                            }
                        })
                        .show()
            }
        })
        pr_layout.setColorSchemeResources(R.color.colorPrimary)

        pr_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                this@MsgListFragment.onPullRefresh()
            }

        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Sets the spinner by hand, because onPullRefresh is called directly here rather than by
        // the swipe gesture.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getMessageList(type, pageNo)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: " + pageNo + "页数据.........")
        // Requests pageNo unchanged, since it already holds the previous answer's loadMorePage.
        mViewModel?.getMessageList(type,pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.messageListData, object : Observer<MultiPageEntity<MsgListEntity>> {
            override fun onChange(entity: MultiPageEntity<MsgListEntity>) {

                // A cached answer leaves the spinner running until a non-cached answer or an error
                // arrives.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }
                // A page-1 answer is the refresh's, even when the footer has asked for more since.
                val more = isLoadMore && entity.loadMorePage > 2
                // Example: a footer request answered with loadMorePage 3 makes more true, so an
                // empty list only marks the footer as ended. If isLoadMore is false, the same
                // empty answer wipes mList and shows the empty view.
                if (entity.list == null || entity.list!!.isEmpty()) {
                    if (more) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        mList.clear()

                        showData(mList)

                        // Blanks the right title while nothing is listed, and the non-empty branch
                        // sets it again.
                        title_bar.setRightTitle("")
                    }
                } else {
                    // The next onLoadMore requests this page. An empty answer leaves pageNo
                    // unchanged.
                    pageNo = entity.loadMorePage
                    if (more) {
                        mList.addAll(entity.list!!)
                    } else {
                        mList.clear()
                        mList.addAll(entity.list!!)

                        // A fresh refresh resets the load-more footer so an earlier end state does not
                        // block further paging; a cached page leaves it, so no load-more overtakes the fresh page.
                        if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)

                    title_bar.setRightTitle("清空")
                }


            }
        })

        // Reloading through onPullRefresh after a clear also resets isLoadMore and pageNo.
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                onPullRefresh()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(msg: String?) {
                pr_layout.isRefreshing = false
                // Marks the footer as failed even when the error came from a refresh or a clear.
                showLoadMoreFailed(mLoadMoreWrapper)
                mActivity.dismissLoading()
                UIUtils.showToast(context, msg)
            }
        })
    }

    private fun showData(list: ArrayList<MsgListEntity>) {
        // The first call builds the adapter chain: MessageListAdapter, then an EmptyWrapper with
        // its own empty layout, then the base class's load-more wrapper. The layout manager and
        // divider are added only here, so they do not stack up on each refresh.
        if (mAdapter == null) {
            mAdapter = MessageListAdapter(context, list, R.layout.recycler_item_message)

            rv_msg_list.layoutManager = LinearLayoutManager(context)
            rv_msg_list.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))

            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val emptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    emptyTitle.text = "暂无消息"

                }

            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)




            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_msg_list)
            rv_msg_list.adapter = mLoadMoreWrapper
        } else {
            // Later calls only notify the outer wrapper and never use the list argument, so it
            // must be the list the adapter was built with, as mList always is.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
