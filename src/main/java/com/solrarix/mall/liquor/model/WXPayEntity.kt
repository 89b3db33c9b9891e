package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "package" is a Kotlin keyword, so it is mapped onto packageValue.
 */
data class WXPayEntity(
    @SerializedName("package")
    val packageValue: String?,
    val appid: String?,
    val sign: String?,
    val partnerid: String?,
    val prepayid: String?,
    val noncestr: String?,
    val timestamp: String?
)
