package com.solrarix.mall.liquor.model.event

/**
 * 更新地址
 */
data class UpAddressEvent(
    var city: String?,
    var poiName: String?,
    var latitude: Double,
    var longitude: Double
)
