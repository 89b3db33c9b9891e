package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**我的余额账单 Entity
 *
 */
data class CoinBillEntity(
    val createTime: String?,
    /** 积分记录id*/
    @SerializedName("memberIntegralChangeRecordId") val billId: Int,
    /** 改变金额*/
    @SerializedName("changeIntegral") val changeCoin: Double,
    /** 改变前金额*/
    val beforeChange: Double,
    /** 改变后金额*/
    @SerializedName("afterIntegral") val afterCoin: Double,
    /** 改变类型*/
    val changeType: Int,
    /** 改变描述*/
    val changeDesc: String,
)
