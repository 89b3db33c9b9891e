/*
 * Holds one bargaining cut parsed by Gson, with the prices before and after the cut and the member
 * who made it.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * bargainMemberId reads the same JSON key as in BargainInfoEntity; user is nullable, so absent
 * member data still parses.
 */
data class BargainRecordEntity(
    val createTime: String?,
    //细节数据信息Id
    @SerializedName(value = "memberBargainingRecordId")
    val recordId: Int,
    //砍价id
    @SerializedName("memberBargainingInformationId")
    val bargainMemberId: Int,
    //用户id
    val memberId: Int,
    //用户信息实体
    @SerializedName(value = "cellarMemberDbEntity")
    val user: UserInfoEntity?,
    //砍价金额
    val cutPrice: Double,
    //砍价前价格
    val beforeCutPrice: Double,
    //砍价后价格
    val afterCutPrice: Double
)
