/*
 * Carries one product's listing data, which Gson fills through the @SerializedName keys and which
 * is passed between Android components as a Parcelable whose writing and creator code @Parcelize
 * generates. The companion reaches that generated creator by reflection, so a Parcel must be read
 * back by this class in the order it was written. Only stock, buyNum and haveCollection are var,
 * so those are the fields callers can change in place.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class GoodsListEntity(
    val categoryId: Int,
    @SerializedName("commodityId")
    val goodsId: Int,
    val storeId: Int,
    val storeName: String?,
    @SerializedName("picture")
    val image: String?,
    @SerializedName("commodityName")
    val name: String?,
    @SerializedName("commodityRotationChartList")
    val imageList: ArrayList<String>?,
    @SerializedName("presentPrice")
    val price: Double,
    @SerializedName("clubPrice")
    val vipPrice: Double,
    @SerializedName("originalPrice")
    val oldPrice: Double,
    val labelList: ArrayList<String>?,
    @SerializedName("integral")
    val returnPoints: Double,
    @SerializedName("integralPrice")
    val pointsPrice: Double,
    @SerializedName("inventory")
    var stock: Int,
    val monthSales: Int,
    val totalSales: Int,
    @SerializedName("highPraise")
    val highComment: Int,
    @SerializedName("evaluationStarNumbers")
    val commentMark: Double,
    var buyNum: Int,
    @SerializedName("graphicDetailsStr")
    val detailHtml: String?,
    var haveCollection: Int,
    val presellTime: String?,
    val shareUrl: String?
) : Parcelable {
    companion object {
        /** Reads what writeToParcel wrote, through the creator @Parcelize generates (Kotlin code cannot name it). */
        @Suppress("UNCHECKED_CAST")
        fun createFromParcel(parcel: Parcel): GoodsListEntity = (GoodsListEntity::class.java.getField("CREATOR")
                .get(null) as Parcelable.Creator<GoodsListEntity>).createFromParcel(parcel)
    }
}
