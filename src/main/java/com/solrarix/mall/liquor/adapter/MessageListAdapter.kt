/*
 * Binds each message to a row by copying its title, content and creation time into three text
 * views, with no formatting or visibility changes, so the strings appear exactly as the model
 * holds them.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.MsgListEntity

/**
 * 消息列表
 */
class MessageListAdapter(
    context: Context,
    data: ArrayList<MsgListEntity>,
    layoutId: Int
) : CommonAdapter<MsgListEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: MsgListEntity, position: Int) {
        viewHolder.setText(R.id.tv_message_title, item.title)
        viewHolder.setText(R.id.tv_message_content, item.content)
        viewHolder.setText(R.id.tv_message_time, item.createTime)
    }
}
