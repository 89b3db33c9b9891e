/*
 * Holds a card's balance parsed by Gson; cardBalance maps to money.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class CardRechargeEntity(
    val createTime: String?,
    @SerializedName("memberCardId")
    val cardId: Int,
    @SerializedName("cardBalance")
    val money: Double
)
