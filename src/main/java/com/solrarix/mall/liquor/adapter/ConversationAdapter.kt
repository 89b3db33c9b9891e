/*
 * Binds each chat conversation to a row of the conversation list, showing its name and avatar,
 * unread count, last-message digest and time, and a marker for a failed outgoing message. The
 * avatar and name are filled by a group or a user helper, chosen by the conversation type. Taps on
 * the row's main area and on its delete button go to one listener, together with the row's
 * conversation. That listener is registered through setOnSwipeItemClickListener, and until then
 * taps do nothing.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.controller.EaseUIGroup
import com.hyphenate.easeui.controller.EaseUIUser
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.util.DateUtils
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

import java.util.Date

/**
 * 会话列表Adapter
 */

class ConversationAdapter(context: Context, data: ArrayList<EMConversation>, layoutId: Int) :
        CommonAdapter<EMConversation>(context, data, layoutId) {

    /**
     * Callbacks for the two tap targets of a row; each one receives the conversation bound to the
     * tapped row.
     */
    interface SwipeItemClickListener {
        fun onClickMain(item: EMConversation)
        fun onClickDelete(item: EMConversation)
    }

    private var listener: SwipeItemClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: EMConversation, position: Int) {

        // The conversation id is written as the name before the group or user helper is handed the
        // same text view.
        val username = item.conversationId()

        val headImage = viewHolder.getView<ImageView>(R.id.iv_chat_avatar)
        val tvUsername = viewHolder.getView<TextView>(R.id.tv_chat_name)
        tvUsername.text = username

        if (item.isGroup) {
            EaseUIGroup(mContext, username, headImage, tvUsername)
                    .setAvatarStyle(1)
                    .setAvatarPlace(R.drawable.list_chat_group_place)
                    .showAvatarName()
        } else {
            EaseUIUser(mContext, username, headImage, tvUsername)
                    .setAvatarStyle(1)
                    .setAvatarPlace(R.drawable.list_item_place_photo)
                    .showUserAvatarName()
        }

        // 获取未读消息条数
        val unreadMsgCount = item.unreadMsgCount
        val tvUnread = viewHolder.getView<TextView>(R.id.tv_unread_count)
        // INVISIBLE rather than GONE keeps the badge's space, so an unread count of 0 does not
        // shift the row's layout.
        tvUnread.visibility = if (unreadMsgCount > 0) View.VISIBLE else View.INVISIBLE
        tvUnread.text = unreadMsgCount.toString()

        // 获取最后一条消息
        val lastMsg = item.lastMessage
        val content = EaseCommonUtils.getMessageDigest(lastMsg, mContext)
        viewHolder.setText(R.id.tv_chat_content, EaseSmileUtils.getSmiledText(mContext, content))

        // 获取最后一条消息时间
        val msgTime = lastMsg.msgTime
        viewHolder.setText(R.id.tv_chat_time, DateUtils.getTimestampString(Date(msgTime)))

        // 是否显示消息失败标识
        val isMsgFailure = lastMsg.direct() == EMMessage.Direct.SEND && lastMsg.status() == EMMessage.Status.FAIL
        viewHolder.setVisible(R.id.iv_msg_failure, isMsgFailure)

        // Listeners are set on every bind so each lambda captures the item now in this row; the
        // listener field is read at tap time, so one registered after binding still applies.
        viewHolder.setOnClickListener(R.id.ll_swipe_main, View.OnClickListener {
            listener?.onClickMain(item)
        })

        viewHolder.setOnClickListener(R.id.tv_swipe_delete, View.OnClickListener {
            listener?.onClickDelete(item)
        })
    }

    fun setOnSwipeItemClickListener(listener: SwipeItemClickListener) {
        this.listener = listener
    }
}
