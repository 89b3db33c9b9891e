/*
 * Holds a member's profile as parsed from JSON by Gson, and also subclasses DataSupport from the
 * litedao crud package.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName
import com.renvafen.litedao.crud.DataSupport

/**
 * Several JSON keys map to other names here, for example nickname to userName, integral to points
 * and memberId to userId. The var fields (birthday, headImage, userName, phone, sex, sign,
 * payPassword, photoAlbum) can be changed on this object.
 */
data class UserInfoEntity(
    val balance: Double,
    var birthday: String?,
    val cardBalance: Double,
    @SerializedName("headPortrait")
    var headImage: String?,
    @SerializedName("nickname")
    var userName: String?,
    @SerializedName("mobilePhone")
    var phone: String?,
    @SerializedName("gender")
    var sex: Int?,
    @SerializedName("integral")
    val points: Double?,
    val level: Int,
    @SerializedName("individualitySignature")
    var sign: String?,
    var payPassword: String?,
    var photoAlbum:String?,
    val latitude: Double,
    val longitude: Double,
    val isClub: Int, //0非会员，1是会员
    val clubEndTime:String?,//俱乐部到期时间
    @SerializedName("memberId") val userId:String?
) : DataSupport()
