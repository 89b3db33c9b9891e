/*
 * Carries one purchased item of an order: Gson fills it from the server's field names, and it can
 * be passed between Android components as a Parcelable. writeToParcel writes the ten properties in
 * constructor order, and createFromParcel reads them back in that same order and with the same
 * types, so the two must always change together.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderGoodsEntity(
    val orderId: Long,
    val storeId: Int,
    @SerializedName("commodityId")
    val goodsId: Int,
    val picture: String?,
    @SerializedName("commodityName")
    val name: String?,
    /**
     * 购买时商品价格
     */
    @SerializedName("amountGoods")
    val price: Double,
    /**
     * 购买时积分价
     */
    @SerializedName("integralPrice")
    val pointsPrice: Double,
    /**
     * 购买数量
     */
    @SerializedName("number")
    val buyNum: Int,
    @SerializedName("totalAmountGoods")
    val totalMoney: Double,
    val presellTime: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(orderId)
        parcel.writeInt(storeId)
        parcel.writeInt(goodsId)
        parcel.writeString(picture)
        parcel.writeString(name)
        parcel.writeDouble(price)
        parcel.writeDouble(pointsPrice)
        parcel.writeInt(buyNum)
        parcel.writeDouble(totalMoney)
        parcel.writeString(presellTime)
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that the platform finds the static field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<OrderGoodsEntity> {
        override fun createFromParcel(parcel: Parcel): OrderGoodsEntity {
            // The positional reads are a long, two ints, two strings, two doubles, an int, a
            // double and a string, matching the write sequence.
            return OrderGoodsEntity(
                parcel.readLong(),parcel.readInt(),parcel.readInt(),parcel.readString()
                                   ,parcel.readString(),parcel.readDouble(),parcel.readDouble()
                                   ,parcel.readInt(),parcel.readDouble(),parcel.readString()
            )
        }

        /**
         * Gives the platform a typed array whose slots all start null.
         */
        override fun newArray(size: Int): Array<OrderGoodsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
