/*
 * Shows the list of message categories and opens a category's message list when one is tapped.
 * After the enter animation it shows a loading indicator and asks MessageViewModel for the
 * categories. The observers dismiss the indicator on either result, copy the categories into
 * mList, or toast the error. mList is the one list handed to the adapter, so later results refill
 * it in place and only notify the adapter.
 */
package com.solrarix.mall.liquor.ui.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.MessageTypeAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MsgTypeEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider

class MsgCenterFragment : MVVMFragment<MessageViewModel>() {

    private var mAdapter: MessageTypeAdapter? = null
    /**
     * The adapter holds this same instance, so it must be cleared and refilled rather than
     * replaced.
     */
    private val mList = ArrayList<MsgTypeEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_center
    }

    override fun createViewModel(): MessageViewModel {

        // Requires the fragment to be attached; context!! throws otherwise.
        return MessageViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                pop()
            }

        })
    }


    /**
     * Loading starts only after the enter animation, and the observers below are what dismiss it
     * on success or error.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mActivity.showLoading()
        mViewModel?.getMessageTypeList()
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.messageTypeData,object : Observer<List<MsgTypeEntity>>{
            override fun onChange(t: List<MsgTypeEntity>?) {

                mActivity.dismissLoading()
                // Cleared first so a null or empty result shows an empty list instead of stale
                // categories.
                mList.clear()

                if (t != null && !t.isEmpty()){
                    mList.addAll(t)
                }

                showData(mList)
            }

        })

        registerObserver(mViewModel?.errorData,object : Observer<String>{
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context,t)
            }

        })
    }

    private fun showData(list: ArrayList<MsgTypeEntity>) {

        // The first call sets up the RecyclerView once; later calls only refresh, since the
        // adapter already holds mList.
        if(mAdapter == null){
            mAdapter = MessageTypeAdapter(context!!,list, R.layout.recycler_item_msg_center)
            view!!.findViewById<RecyclerView>(R.id.rv_msg_center).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.rv_msg_center).addItemDecoration(RecycleViewDivider(mActivity,
                    0, 1, mActivity.resources.getColor(R.color.line_color)))
            view!!.findViewById<RecyclerView>(R.id.rv_msg_center).adapter = mAdapter
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View, i: Int) {

                     val item = mAdapter?.getItem(i)

                    val bundle = Bundle()
                    // If the item is null, the key falls back to 1 and the title to null.
                    bundle.putInt("message_type",item?.key ?: 1)
                    bundle.putString("message_title",item?.value)

                    start(MsgListFragment.newInstance(bundle))

                    val messageList = item?.message
                    // A category is marked read only when it carries a message; that message's
                    // messageId is sent as a string.
                    if(messageList != null){
                        mViewModel?.setMessageRead(messageList.messageId.toString())
                    }
                }

            })
        }else{
            mAdapter?.notifyDataSetChanged()
        }


    }
}
