/*
 * Binds service provider rows in one of two layouts, chosen by type. With type 2, a delegate
 * registered in the constructor claims every row and draws the about layout: round avatar, name, a
 * strip of mark icons, the numeric mark and fixed texts. Rows the delegate declines are bound by
 * convertView with a plain avatar, name, mark and fixed sale, price and duration texts. Both
 * layouts share view ids, so the same setText calls fill either.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.model.ServiceUserEntity

import java.util.ArrayList

class ServiceListAdapter : CommonAdapter<ServiceUserEntity> {

    /**
     * A value of 2 selects the about layout, and any other value leaves rows to convertView. The
     * check reads it at each bind, so set it before rows are shown; a change only appears on rows
     * bound afterwards.
     */
    var type = 1

    constructor(context: Context, data: ArrayList<ServiceUserEntity>, layoutId: Int) : super(context, data, layoutId) {
        val serviceAboutDelegate = object : ItemViewDelegate<ServiceUserEntity> {
            override fun isForViewType(item: ServiceUserEntity?, position: Int): Boolean {
                // Ignores the item and position, so the choice applies to the whole list, not per
                // row.
                return type == 2
            }

            override fun convert(holder: ViewHolder, t: ServiceUserEntity, position: Int) {
                this@ServiceListAdapter.convertServiceAboutView(holder, t)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_service_about
            }

        }
        super.addItemViewDelegate(serviceAboutDelegate)
    }

    override fun convertView(viewHolder: ViewHolder, item: ServiceUserEntity, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_user_head, item.headImage, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_service_name, item.userName)
        viewHolder.setText(R.id.tv_service_mark, item.serviceMark.toString())
        viewHolder.setText(R.id.tv_service_sale_times, "已售23单")
        viewHolder.setText(R.id.tv_service_goods_price, "¥2289.0")
        viewHolder.setText(R.id.tv_service_time, " / 60分钟")
    }

    private fun convertServiceAboutView(viewHolder: ViewHolder, item: ServiceUserEntity) {
        viewHolder.setCircleImageResourcesUrl(R.id.iv_user_head, item.headImage, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_user_name, item.userName)

        val serviceMarkList = arrayListOf<CommonMarkEntity>()
        // A serviceMark converting to 4 gives four filled entries, and zero or below gives none.
        for (i in 0 until item.serviceMark.toInt()) {
            val markEntity = CommonMarkEntity(true)
            serviceMarkList.add(markEntity)
        }

        val serviceMarkRecyclerView = viewHolder.getView<RecyclerView>(R.id.rv_service_mark)
        // A fresh adapter per bind stops a recycled row from showing the previous provider's
        // marks.
        val markAdapter = GoodsCommentMarkAdapter(mContext, serviceMarkList, R.layout.recycler_item_service_mark)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        serviceMarkRecyclerView.layoutManager = layoutManager
        serviceMarkRecyclerView.adapter = markAdapter

        viewHolder.setText(R.id.tv_service_mark, item.serviceMark.toString())

        viewHolder.setText(R.id.tv_service_type, "泰式SPA")
        viewHolder.setText(R.id.tv_user_distance, "距您40m")
        viewHolder.setText(R.id.tv_service_sale_times, "130单")
    }

}
