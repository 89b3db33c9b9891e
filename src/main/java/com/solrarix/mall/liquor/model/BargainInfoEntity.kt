/*
 * Holds one bargaining entry parsed by Gson; the JSON key memberBargainingInformationId fills
 * bargainMemberId.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class BargainInfoEntity(
    val createTime: String?,
    @SerializedName("memberBargainingInformationId")
    val bargainMemberId: Int,
    val bargainingActivityId: Int,
    val memberId: Int,
    val finalPrice: Double
)
