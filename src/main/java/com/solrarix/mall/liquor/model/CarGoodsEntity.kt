/*
 * Holds one cart line item parsed by Gson and passed between Android components as a Parcelable.
 * writeToParcel writes the ten fields in declaration order and createFromParcel reads them back in
 * that same order, so both must change together.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * buyNum and isSelected are the only mutable fields; all others are fixed at construction.
 */
data class CarGoodsEntity(
    val cartId: Int,            // 购物车Id
    val storeId: Int,           // 店铺id
    val storeName: String?,
    @SerializedName("commodityId")
    val goodsId: Int,           // 商品Id
    @SerializedName("commodityName")
    val name: String?,        // 商品名称
    @SerializedName("number")
    var buyNum: Int,            // 商品数量
    val picture: String?,
    @SerializedName("prices")
    val price: Double,          // 商品价格
    val presellTime: String?,
    var isSelected: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cartId)
        parcel.writeInt(storeId)
        parcel.writeString(storeName)
        parcel.writeInt(goodsId)
        parcel.writeString(name)
        parcel.writeInt(buyNum)
        parcel.writeString(picture)
        parcel.writeDouble(price)
        parcel.writeString(presellTime)
        // isSelected travels as an int: true writes 1, false writes 0, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    class Creator : Parcelable.Creator<CarGoodsEntity> {
        override fun createFromParcel(`in`: Parcel) = CarGoodsEntity(
            `in`.readInt(),
            `in`.readInt(),
            `in`.readString(),
            `in`.readInt(),
            `in`.readString(),
            `in`.readInt(),
            `in`.readString(),
            `in`.readDouble(),
            `in`.readString(),
            `in`.readInt() != 0
        )

        override fun newArray(size: Int): Array<CarGoodsEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarGoodsEntity> = Creator()
    }
}
