/*
 * Binds service-provider cards with avatar, name, a row of rating marks, and count texts. The mark
 * row gets its own horizontal GoodsCommentMarkAdapter, built on each bind from serviceMark. The
 * service type, distance and reach texts are fixed strings and are the same for every item.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.model.ServiceUserEntity

/**
 * 嗨单 adapter
 *
 */
class FriendOrderAdapter(context: Context, data: ArrayList<ServiceUserEntity>, layoutId: Int) :
        CommonAdapter<ServiceUserEntity>(context, data, layoutId) {
    override fun convertView(holder: ViewHolder, item: ServiceUserEntity, position: Int) {
        holder.setRoundImageResourcesUrl(R.id.card_iv, item.headImage, R.drawable.list_item_place_photo, 8)
        holder.setText(R.id.card_nickname, item.userName)
        val strDatas = ArrayList<CommonMarkEntity>()
        // One filled mark is added per whole unit of serviceMark. A value of zero or below makes
        // an empty range and no marks.
        val strCount = item.serviceMark.toInt()
        for (i in 0 until strCount) {
            strDatas.add(CommonMarkEntity(true))
        }
        val rvGoodsMark = holder.getView<RecyclerView>(R.id.rv_goods_mark)
        // A new adapter and layout manager are set on every bind, so a recycled row never keeps
        // the previous item's marks.
        val cmAdapter = GoodsCommentMarkAdapter(mContext, strDatas, R.layout.recycler_item_service_mark)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvGoodsMark.layoutManager = layoutManager
        rvGoodsMark.adapter = cmAdapter
        holder.setText(R.id.tv_order_count, item.serviceMark.toString())
        holder.setText(R.id.tv_service_type, "生鲜水果")
        holder.setText(R.id.tv_user_distance, "距您40m")
        holder.setText(R.id.tv_bot_reach, "130单")
    }
}
