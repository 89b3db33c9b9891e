/*
 * Holds one bargaining activity for a goods item, mapped from JSON by Gson with renamed keys, and
 * passed as a Parcelable. The nested GoodsListEntity is written by its own writeToParcel and read
 * back through its createFromParcel, so both classes must keep their field orders in step for the
 * parcel to decode.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BargainGoodsEntity(
    val createTime: String?,
    val storeName: String?,
    val bargainingActivityId: Int,
    @SerializedName("cellarCommodityDbEntity")
    val goods: GoodsListEntity?,
    @SerializedName("commodityId")
    val goodsId: Int,
    val storeId: Int,
    val bargainingInitialPrice: Double,
    val bargainingLowestPrice: Double,
    val bargainingParticipation: Int,
    val shareUrl: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in the exact order that createFromParcel reads them, with the nested goods
     * placed between bargainingActivityId and goodsId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(createTime)
            writeString(storeName)
            writeInt(bargainingActivityId)
            // A 1 flag comes before the goods' own fields and a lone 0 marks null, so the reader
            // knows whether to decode goods before it reads goodsId.
            goods?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: run {
                writeInt(0)
            }
            writeInt(goodsId)
            writeInt(storeId)
            writeDouble(bargainingInitialPrice)
            writeDouble(bargainingLowestPrice)
            writeInt(bargainingParticipation)
            writeString(shareUrl)
        }
    }

    companion object CREATOR : Parcelable.Creator<BargainGoodsEntity> {
        override fun createFromParcel(parcel: Parcel): BargainGoodsEntity {
            // Mirrors the write order; when the flag is 0, goods is null and no goods fields are
            // read.
            return BargainGoodsEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.run { if (readInt() != 0) GoodsListEntity.createFromParcel(this) else null },
                parcel.readInt(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BargainGoodsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
