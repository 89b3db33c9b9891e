/*
 * Binds a followed-users list where each item is a user id string. The id is shown as the nickname
 * first, then EaseUIUser is given the avatar and name views for that id. Taps on the row body and
 * on its delete button both pass the id to the SwipeItemClickListener, and taps are ignored until
 * one is set.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hyphenate.easeui.controller.EaseUIUser
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R

/**
 * 关注列表 adapter
 *
 */
class FriendListAdapter(context: Context, data: ArrayList<String>, layoutId: Int) :
        CommonAdapter<String>(context, data, layoutId) {
    private var listener: SwipeItemClickListener? = null

    override fun convertView(holder: ViewHolder, item: String, position: Int) {
        val user_head_icon = holder.getView<ImageView>(R.id.card_iv)
        val user_nickname = holder.getView<TextView>(R.id.card_nickname)
        // The raw id is the fallback text if EaseUIUser does not replace it.
        user_nickname.text = item
        EaseUIUser(mContext, item, user_head_icon, user_nickname)
                .setAvatarStyle(2)
                .setAvatarPlace(R.drawable.ic_user_avatar_default)
                .showUserAvatarName()
        holder.setOnClickListener(R.id.ll_swipe_main, View.OnClickListener {
            listener?.onClickMain(item)
        })
        // Delete only reports the id; removing it from the data and refreshing the list are left
        // to the listener.
        holder.setOnClickListener(R.id.tv_swipe_delete, View.OnClickListener {
            listener?.onClickDelete(item)
        })
    }

    fun setOnSwipeItemClickListener(listener: SwipeItemClickListener) {
        this.listener = listener
    }

    interface SwipeItemClickListener {
        fun onClickMain(item: String?)
        fun onClickDelete(item: String?)
    }
}
