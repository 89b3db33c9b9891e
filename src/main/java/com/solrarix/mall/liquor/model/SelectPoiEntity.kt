package com.solrarix.mall.liquor.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 选中的定位
 */
@Parcelize
data class SelectPoiEntity(
        val province: String?,
        val city: String?,
        val area: String?,
        val latitude: Double,
        val longitude: Double,
        val poiName: String?
) : Parcelable
