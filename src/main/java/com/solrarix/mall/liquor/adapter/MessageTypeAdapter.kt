/*
 * Binds one row per message type, showing the type's value together with the creation time and
 * content of the message attached to it.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.MsgTypeEntity

/**
 * 消息类型
 */
class MessageTypeAdapter(
    context: Context,
    data: ArrayList<MsgTypeEntity>,
    layoutId: Int
) : CommonAdapter<MsgTypeEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: MsgTypeEntity, position: Int) {
        val message = item.message
        viewHolder.setText(R.id.tv_message_type, item.value)
        viewHolder.setText(R.id.tv_message_time, message?.createTime)
        // The content line is hidden when there is no attached message or its content is null or
        // empty, so the row shrinks to the label and the time.
        viewHolder.setVisible(R.id.tv_message_content, !(message?.content.isNullOrEmpty()))
        viewHolder.setText(R.id.tv_message_content, message?.content)
    }
}
