/*
 * Binds one service comment row: round avatar, user name, time, comment text, the numeric mark,
 * and a horizontal strip of mark icons built from that mark. The strip is a nested RecyclerView
 * given a fresh adapter and layout manager on every bind, so a recycled row never keeps the
 * previous comment's marks.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.model.ServiceCommentEntity

import java.util.ArrayList

/**
 * 服务评论适配器
 *
 */

class ServiceCommentAdapter : CommonAdapter<ServiceCommentEntity> {

    constructor(context: Context, data: ArrayList<ServiceCommentEntity>?, layoutId: Int) : super(context, data, layoutId)

    override fun convertView(viewHolder: ViewHolder, item: ServiceCommentEntity, position: Int) {
        viewHolder.setCircleImageResourcesUrl(R.id.iv_user_head, item.headImage, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_user_name, item.userName)
        viewHolder.setText(R.id.tv_publish_comment_time, item.publishTime)

        val serviceMarkList = arrayListOf<CommonMarkEntity>()
        // Builds one filled entry per unit of mark after toInt(). A mark converting to 3 yields
        // three CommonMarkEntity(true), and zero or a negative value yields an empty strip.
        for (i in 0 until item.mark.toInt()) {
            val markEntity = CommonMarkEntity(true)
            serviceMarkList.add(markEntity)
        }

        val serviceMarkRecyclerView = viewHolder.getView<RecyclerView>(2131231385)
        val markAdapter = GoodsCommentMarkAdapter(mContext, serviceMarkList, R.layout.recycler_item_service_mark)
        val layoutManager = LinearLayoutManager(mContext)
        // Horizontal orientation lays the icons out in a single row.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        serviceMarkRecyclerView.layoutManager = layoutManager
        serviceMarkRecyclerView.adapter = markAdapter

        viewHolder.setText(R.id.tv_service_mark, item.mark.toString())
        viewHolder.setText(R.id.tv_publish_comment, item.content)
    }

}
