/*
 * Holds one order record, filled by Gson from JSON and passed between Android components through a
 * Parcel. writeToParcel flattens the properties in one fixed sequence. CREATOR rebuilds the record
 * by calling the secondary constructor, which reads that same sequence back. The nullable total
 * points, the goods list and the group bean each carry a presence flag. The nested goods and group
 * entities parcel themselves through their own writeToParcel and CREATOR.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderListEntity(

        val createTime: String?,

        val addressId: Int,

        val provinceName: String?,

        val cityName: String?,

        val countyName: String?,

        val detailedAddress: String?,

        val contact: String?,

        val contactPhone: String?,

        val storeId: Int,

        val storeName: String?,

        val orderId: String?,

        val orderNo: String?,

        val orderNote: String?,

        val deliveryTime: String?,

        @SerializedName("methodPayment")
        val payType: Int,

        val paymentTime: String?,

        @SerializedName("storeFullAmount")
        val reduceMoney: Double,

        @SerializedName("distributionAmount")
        val deliveryFee: Double,

        val memberCouponId: Int,

        @SerializedName("discountAmount")
        val couponMoney: Double,

        @SerializedName("actualOrderAmount")
        val actualMoney: Double,

        @SerializedName("totalOrderAmount")
        val totalMoney: Double,

        @SerializedName("integralPrice")
        val totalPoints: Double?,

        @SerializedName("cellarOrderDetailsDbEntities")
        val goodsList: ArrayList<OrderGoodsEntity>?,

        @SerializedName("cellarGroupActivityDbEntity")
        val groupListBean: GroupGoodsEntity?,

        val orderStatus: Int,

        val orderType: Int,

        @SerializedName("isHave")
        val isPicked: Int,

        val returnReason: String?


) : Parcelable {
    /**
     * Parcel data carries no field names, so each read here must match the type and position of
     * the matching write in writeToParcel. A field added to, removed from or moved in only one of
     * the two shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            if (parcel.readInt() != 0) {
                // The preceding int is the presence flag; a non-zero value means a double follows.
                // A zero value means nothing follows and the property becomes null.
                parcel.readDouble()
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                // The list is written as flag, size, then the items, so two goods are read back as
                // 1, 2, goods, goods. The size also presizes the ArrayList.
                val size = parcel.readInt()
                val arrayList = ArrayList<OrderGoodsEntity>(size)
                for (i in 0 until size) {
                    // Each goods item consumes exactly the bytes its own writeToParcel produced,
                    // leaving the parcel positioned at the next item.
                    arrayList += OrderGoodsEntity.CREATOR.createFromParcel(parcel)
                }
                arrayList
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                // Decodes the group bean in place from the same parcel, right after its presence
                // flag.
                GroupGoodsEntity.CREATOR.createFromParcel(parcel)
            } else {
                null
            },
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()
    )

    /**
     * Zero declares that the flattened data holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(createTime)
            writeInt(addressId)
            writeString(provinceName)
            writeString(cityName)
            writeString(countyName)
            writeString(detailedAddress)
            writeString(contact)
            writeString(contactPhone)
            writeInt(storeId)
            writeString(storeName)
            writeString(orderId)
            writeString(orderNo)
            writeString(orderNote)
            writeString(deliveryTime)
            writeInt(payType)
            writeString(paymentTime)
            writeDouble(reduceMoney)
            writeDouble(deliveryFee)
            writeInt(memberCouponId)
            writeDouble(couponMoney)
            writeDouble(actualMoney)
            writeDouble(totalMoney)
            // Nullable values are preceded by a 1/0 presence flag
            totalPoints?.apply {
                writeInt(1)
                writeDouble(this)
            } ?: writeInt(0)
            // Writes the size before the items so the constructor knows how many items to read.
            goodsList?.apply {
                writeInt(1)
                writeInt(size)
                forEach {
                    // Nested items are written inline with flags 0, matching how the constructor
                    // reads them back.
                    it.writeToParcel(parcel, 0)
                }
            } ?: writeInt(0)
            groupListBean?.apply {
                writeInt(1)
                writeToParcel(parcel, 0)
            } ?: writeInt(0)
            writeInt(orderStatus)
            writeInt(orderType)
            writeInt(isPicked)
            writeString(returnReason)
        }
    }

    /**
     * Android looks up a static field named CREATOR when unparcelling, and naming the companion
     * object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<OrderListEntity> {
        override fun createFromParcel(parcel: Parcel): OrderListEntity {
            return OrderListEntity(parcel)
        }

        /**
         * Returns a null-filled array of the requested length, which the framework fills when it
         * reads arrays of orders.
         */
        override fun newArray(size: Int): Array<OrderListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
