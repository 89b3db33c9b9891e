package com.solrarix.mall.liquor.model.event

/**
 * 更新定位
 */
data class UpLocationEvent(
    var city: String?,
    var latitude: Double?,
    var longitude: Double
)
