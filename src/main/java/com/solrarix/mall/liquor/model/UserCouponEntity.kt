/*
 * Holds one member's coupon as parsed from JSON by Gson, with the coupon's own details nested
 * under the JSON key cellarCouponDbEntity.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * Only isSelected is mutable, so it can be flipped on this object while every other field stays as
 * parsed.
 */
data class UserCouponEntity(
    val couponId: Int,
    val createTime: String?,
    val memberCouponId: Int,
    val memberId: Int,
    val state: Int,
    val usingState: Int,
    @SerializedName("cellarCouponDbEntity") val coupon: CouponListEntity?,
    var isSelected:Boolean
)
