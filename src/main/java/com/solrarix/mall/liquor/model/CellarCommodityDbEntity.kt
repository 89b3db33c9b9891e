/*
 * Holds one group-buy activity for a commodity (goods, group price, required, joined and missing
 * participant counts, remaining time, store and share link), filled from JSON by Gson and passed
 * between Android components as a Parcelable. Fields are written and read back in declaration
 * order, so writeToParcel and createFromParcel must change together. Nullable goods and groupPrice
 * are each preceded by an int flag.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CellarCommodityDbEntity(
    val groupActivityId: Int,
    @SerializedName("commodityId") val goodsId: Int,
    @SerializedName("cellarCommodityDbEntity") val goods: GoodsListEntity?,
    val groupStartTime: String?,
    val groupEndTime: String?,
    /**
     * 成团价
     */
    val groupPrice: Double?,
    /**
     * 需要参与人数
     */
    val groupTotalNumber: Int,
    /**
     * 参与人数
     */
    val hasGroupNumber: Int,
    /**
     * 还差多少人成团
     */
    val stayGroupNumber: Int,
    val timeRemaining: Long,
    val storeId:Int,
    val shareUrl:String?,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(groupActivityId)
        parcel.writeInt(goodsId)
        // Flag 1 is followed by the goods' own parcel data and flag 0 by nothing, so the reader
        // depends on GoodsListEntity's read and write matching.
        goods?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(groupStartTime)
        parcel.writeString(groupEndTime)
        // writeDouble cannot carry null, so flag 0 marks a missing price and the reader returns
        // null without reading a double.
        groupPrice?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(groupTotalNumber)
        parcel.writeInt(hasGroupNumber)
        parcel.writeInt(stayGroupNumber)
        parcel.writeLong(timeRemaining)
        parcel.writeInt(storeId)
        parcel.writeString(shareUrl)
    }

    override fun describeContents(): Int {
        return 0

    }

    companion object CREATOR : Parcelable.Creator<CellarCommodityDbEntity> {
        override fun createFromParcel(parcel: Parcel): CellarCommodityDbEntity {
            // Arguments are read in the exact write order, so moving a write without moving its
            // read shifts every later field.
            return CellarCommodityDbEntity(
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) GoodsListEntity.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString(),
            )

        }

        override fun newArray(size: Int): Array<CellarCommodityDbEntity?> {
            return arrayOfNulls(size)

        }
    }
}
