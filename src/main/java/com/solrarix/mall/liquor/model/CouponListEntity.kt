/*
 * Coupon record mapped from JSON by Gson, where title, fullMoney, money, startTimestamp and
 * endTimestamp read the keys couponTypeStr, full, reductionOf, effectiveStartTimeLong and
 * effectiveEndTimeLong. The other properties use their own names as keys.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * Only state and receiveState are var, so they alone can be changed after parsing. Validity is
 * carried twice, once as strings and once as Long timestamps.
 */
data class CouponListEntity(

    val createTime: String?,

    val storeId: Int,

    val storeName: String?,

    /**
     * couponId
     */
    val couponId: Int,

    /**
     * 券标题
     */
    @SerializedName("couponTypeStr")
    val title: String?,

    /**
     * 卡券使用门槛(满多少立减)
     */
    @SerializedName("full")
    val fullMoney: Double,

    /**
     * 抵扣金额
     */
    @SerializedName("reductionOf")
    val money: Double,

    /**
     * String类型的卡券开始时间
     */
    val effectiveStartTime: String?,
    /**
     * String类型的卡券结束时间
     */
    val effectiveEndTime: String?,

    /**
     * Long类型的卡券开始时间
     */
    @SerializedName("effectiveStartTimeLong")
    val startTimestamp: Long,

    /**
     * Long类型的卡券结束时间
     */
    @SerializedName("effectiveEndTimeLong")
    val endTimestamp: Long,

    /**
     * 卡券类型
     */
    val couponType: Int,

    /**
     * 卡券状态
     */
    var state: Int,

    /**
     * 领取状态
     */
    var receiveState: Int,
)
