/*
 * Shows one chat conversation through the EMClient chat manager: the peer id comes from the
 * arguments, the conversation is opened or created, and its messages are copied into mList for the
 * adapter. A text or a location picked on ChatMapFragment goes through send, which posts the
 * refresh_message_list string on RxBus; this fragment listens for that string and reloads, so its
 * own sends and outside notifications take one path. Closing the view unregisters, marks
 * everything read and posts the event again so other listeners update.
 */
package com.solrarix.mall.liquor.ui.chat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.amap.api.maps.model.LatLng
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMLocationMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.utils.EaseUserUtils
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.fragmentation.BaseFragment
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.base.RxSchedulers
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_chat_home.*

/**
 * 单聊页面 for the conversation "ease_id": text and location messages. New messages arrive through the
 * "refresh_message_list" bus event; leaving posts it so the conversation list shows the read state.
 */
class ChatHomeFragment : BaseFragment() {

    companion object {
        /**
         * Request code matched in onFragmentResult to recognise the map picker's reply.
         */
        private const val REQUEST_LOCATION = 1

        fun newInstance(args: Bundle): ChatHomeFragment {
            val fragment = ChatHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var easeId = ""
    private var conversation: EMConversation? = null
    private val mList = ArrayList<EMMessage>()
    private var mAdapter: ChatMessageAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_chat_home

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // A missing argument leaves an empty id, used as it is for the title and the conversation.
        easeId = arguments?.getString("ease_id") ?: ""
        title_bar.setTitle(easeId)
        title_bar.setLeftLayoutClickListener { pop() }
        // The user lookup runs as an observable; the ?. on title_bar skips the update if the view
        // is gone when it returns.
        Observable.fromCallable { EaseUserUtils.getUserInfo(easeId) }.compose(RxSchedulers.io_main())
            .subscribe({ title_bar?.setTitle(it.userName) }, { it.printStackTrace() })

        // The true flag creates the conversation when none exists, so refresh has something to
        // read even for a new peer.
        conversation = EMClient.getInstance().chatManager().getConversation(easeId, EMConversation.EMConversationType.Chat, true)
        mAdapter = ChatMessageAdapter(context, mList)
        mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Only location messages react to taps; for other bodies the cast yields null and
                // the click ends here.
                val body = mAdapter?.getItem(position)?.body as? EMLocationMessageBody ?: return
                val bundle = Bundle()
                // Type 1 travels with a LatLng to show, while the picker started for a result
                // below uses type 2.
                bundle.putInt("type", 1)
                bundle.putParcelable(ChatMapFragment.EXTRA_FROM_LOCATION, LatLng(body.latitude, body.longitude))
                start(ChatMapFragment.newInstance(bundle))
            }
        })
        rv_chat_msg.layoutManager = LinearLayoutManager(context)
        rv_chat_msg.adapter = mAdapter

        tv_chat_send.setOnClickListener {
            val text = et_chat_input.text.toString().trim()
            if (text.isNotEmpty()) {
                send(EMMessage.createTxtSendMessage(text, easeId))
                et_chat_input.setText("")
            }
        }
        tv_chat_location.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            startForResult(ChatMapFragment.newInstance(bundle), REQUEST_LOCATION)
        }

        // Every String posted on the bus reaches this observer; only refresh_message_list triggers
        // a reload.
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java)
            .compose(RxSchedulers.io_main<String>())
            .subscribeWith(object : RxBusObserver<String>() {
                override fun onEvent(event: String) {
                    if (event == "refresh_message_list") refresh()
                }
            }))
        refresh()
    }

    private fun refresh() {
        val conv = conversation ?: return
        // Marking read before copying keeps the unread count at zero while this screen is open.
        conv.markAllMessagesAsRead()
        // The list is rebuilt from the conversation each time rather than appended to, so repeated
        // events only redraw.
        mList.clear()
        mList.addAll(conv.allMessages)
        mAdapter?.notifyDataSetChanged()
        // Scrolls to the newest message at the end; skipped when empty, as position -1 is not
        // valid.
        if (mList.isNotEmpty()) rv_chat_msg?.scrollToPosition(mList.size - 1)
    }

    private fun send(message: EMMessage) {
        EMClient.getInstance().chatManager().sendMessage(message)
        // Nothing is inserted into mList here; the posted event makes refresh reread the
        // conversation.
        RxBus.getDefault().post("refresh_message_list")
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Another request code, a cancel or a missing bundle is ignored.
        if (requestCode != REQUEST_LOCATION || resultCode != Activity.RESULT_OK || data == null) return
        val latLng = data.getParcelable<LatLng>(ChatMapFragment.EXTRA_TO_LOCATION) ?: return
        // A missing address is sent as an empty string.
        send(EMMessage.createLocationSendMessage(latLng.latitude, latLng.longitude,
            data.getString(ChatMapFragment.EXTRA_TO_ADDRESS) ?: "", easeId))
    }

    override fun onDestroyView() {
        RxBus.getDefault().unregister(this)
        // Marked read again because messages arriving after unregister no longer trigger refresh.
        conversation?.markAllMessagesAsRead()
        RxBus.getDefault().post("refresh_message_list")
        super.onDestroyView()
    }

    /** Sent messages on the right, received ones on the left; a location shows its address. */
    private class ChatMessageAdapter(context: Context, data: ArrayList<EMMessage>) :
        CommonAdapter<EMMessage>(context, data, R.layout.recycler_item_chat_msg) {

        override fun convertView(viewHolder: ViewHolder, item: EMMessage, position: Int) {
            val body = item.body
            // Other body types show as blank text.
            val text = when (body) {
                is EMLocationMessageBody -> "[位置] " + body.address
                is EMTextMessageBody -> body.message
                else -> ""
            }
            // Direction picks one of the two bubbles and hides the other, so a recycled row never
            // shows both.
            val isSend = item.direct() == EMMessage.Direct.SEND
            viewHolder.setVisible(R.id.tv_msg_send, isSend)
            viewHolder.setVisible(R.id.tv_msg_receive, !isSend)
            viewHolder.setText(if (isSend) R.id.tv_msg_send else R.id.tv_msg_receive, text)
        }
    }
}
