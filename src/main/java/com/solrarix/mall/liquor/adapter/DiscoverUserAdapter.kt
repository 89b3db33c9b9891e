/*
 * Binds nearby users to list rows, showing avatar, name, sex icon, signature and straight-line
 * distance from the location held by MallApplication.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.UserInfoEntity

import java.text.DecimalFormat

/**
 * 附近的人 用户列表Adapter
 */

class DiscoverUserAdapter(context: Context, data: ArrayList<UserInfoEntity>,
                          layoutId: Int) : CommonAdapter<UserInfoEntity>(context, data, layoutId) {

    /**
     * Read once when the adapter is created, so later changes to MallApplication's coordinates are
     * not seen here; a missing application instance gives 0.0, 0.0.
     */
    private var currentLatLng = LatLng(MallApplication.instance?.latitude ?: 0.0,
            MallApplication.instance?.longitude ?: 0.0)

    override fun convertView(viewHolder: ViewHolder, item: UserInfoEntity, position: Int) {
        viewHolder.setCircleImageResourcesUrl(R.id.iv_im_avatar, item.headImage,
                R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_im_name, item.userName)

        viewHolder.setVisible(R.id.iv_user_sex, item.sex != null)
        // The selected state marks sex 2; any other non-null value shows the icon unselected.
        viewHolder.setSelected(R.id.iv_user_sex, item.sex != null && item.sex == 2)

        val latitude = item.latitude
        val longitude = item.longitude
        val userPoint = LatLng(latitude, longitude)
        val distance: Float = AMapUtils.calculateLineDistance(currentLatLng, userPoint)
        // Below 1000 metres the whole metre count is shown, so 850.7 becomes 850米; from 1000 up
        // the distance is shown in kilometres with two decimals, so 2340 becomes 2.34公里.
        val decimalFormat = DecimalFormat(".00")
        viewHolder.setText(R.id.tv_user_distance, if (distance < 1000) {
            "${distance.toInt()}米"
        } else {
            "${decimalFormat.format(distance / 1000)}公里"
        })

        viewHolder.setVisible(R.id.tv_im_sign, item.sign != null)
        viewHolder.setText(R.id.tv_im_sign, item.sign)
    }
}
