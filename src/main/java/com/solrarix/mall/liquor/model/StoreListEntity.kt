/*
 * Describes one store as parsed by Gson, with SerializedName mapping JSON keys onto different
 * property names. Every String field and supportSelfTake may be null; haveCollection is the only
 * var, so it is the only field that can change after parsing.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class StoreListEntity(
    val storeId: Int,
    @SerializedName("storeHeadPicture")
    val image: String?,
    @SerializedName("storeBackgroundMap")
    val bgImage: String?,
    @SerializedName("storeName")
    val name: String?,
    val provinceName: String?,
    val cityName: String?,
    val areaName: String?,
    @SerializedName("detailedAddress")
    val address: String?,
    @SerializedName("full")
    val fullMoney: Double,
    @SerializedName("reductionOf")
    val reduceMoney: Double,
    @SerializedName("storeDiscounts")
    val discount: Double,
    @SerializedName("supportTheirOwn")
    val supportSelfTake: Int?,
    val latitude: Double,
    val longitude: Double,
    var haveCollection: Int
)
