/*
 * Describes one wallet balance change record from JSON, with the server key
 * memberBalanceChangeRecordId read into billId.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class WalletBillEntity (
    val createTime: String?,
    @SerializedName("memberBalanceChangeRecordId")
    val billId: Int,
    val changeBalance: Double,
    val beforeBalance: Double,
    val afterBalance: Double,
    val changeType: Int,
    val changeDesc: String
)
