/*
 * Holds one card balance change parsed by Gson: amount changed, balance before and after, and a
 * billId.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class CardBillEntity(
    val createTime: String?,
    @SerializedName("memberCardBalanceChangeRecordId")
    val billId: Int,
    val changeCardBalance: Double,
    val beforeCardBalance: Double,
    val afterCardBalance: Double,
    val changeType: Int,
    val changeDesc: String
)
