/*
 * Fills each home menu cell from a HomeMenuEntity, putting its image (a drawable resource id, not
 * a URL) into the icon view and its title into the label beneath it.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.HomeMenuEntity

/**
 * @describe 主页 菜单按钮
 */
class HomeMenuAdapter(
        context: Context, data: ArrayList<HomeMenuEntity>, layoutId: Int
) : CommonAdapter<HomeMenuEntity>(context, data, layoutId) {

    override fun convertView(viewHolder: ViewHolder, item: HomeMenuEntity, position: Int) {
        viewHolder.setImageResource(R.id.iv_menu_image, item.image)
        viewHolder.setText(R.id.tv_menu_title, item.title)
    }
}
