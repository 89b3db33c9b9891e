/*
 * Lists the users who have cut a bargain price, showing each one's circular avatar, name and the
 * amount they cut.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.BargainRecordEntity

class BargainRecordAdapter(context: Context, data: ArrayList<BargainRecordEntity>, layoutId: Int) :
    CommonAdapter<BargainRecordEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: BargainRecordEntity, position: Int) {
        viewHolder.setCircleImageResourcesUrl(R.id.iv_avatar, item.user?.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.user?.userName)
        // cutPrice is negated for display, so a value of -5 shows as 5元. user is nullable, which
        // is why the safe calls above are needed.
        viewHolder.setText(R.id.tv_bargain_money, "${item.cutPrice * -1}元")
    }
}
