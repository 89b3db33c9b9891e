/*
 * Binds each UserInfoEntity to a list row that shows the user's avatar as a circular image,
 * passing a default avatar drawable alongside the URL, and the user's name; the CommonAdapter base
 * class calls convertView once per row.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.UserInfoEntity

class ActiveUserAdapter(context: Context, data: ArrayList<UserInfoEntity>, layoutId: Int) :
        CommonAdapter<UserInfoEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: UserInfoEntity, position: Int) {
        viewHolder.setCircleImageResourcesUrl(R.id.iv_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.userName)
    }
}
