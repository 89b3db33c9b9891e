/*
 * Holds one store's cart group, parsed by Gson and passed between Android components as a
 * Parcelable. A Parcel carries no field names, so writeToParcel and Creator.createFromParcel must
 * handle the fields in exactly the same order and types, and adding or moving a field means
 * changing both. The goods list and supportSelfTake are nullable, so an Int flag comes before each
 * of them.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ShoppingCarEntity(
    val storeId: Int,
    val storeName: String?,
    @SerializedName("cellarCartDbEntities")
    val goodsList: ArrayList<CarGoodsEntity>?,
    var isSelected: Boolean,
    @SerializedName("full")
    val fullMoney: Double,
    @SerializedName("reductionOf")
    val reduceMoney: Double,
    @SerializedName("supportTheirOwn")
    val supportSelfTake: Int?,
    var deliveryFee: Double,
    var userCouponId: Int,
    var couponMoney: Double,
    var orderRemark: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(storeId)
        parcel.writeString(storeName)
        // a leading 1/0 flag marks whether the nullable value follows
        if (goodsList != null) {
            parcel.writeInt(1)
            // The count goes before the elements so the reader knows how many to read back; an
            // empty list writes 0 and comes back as an empty list, not null.
            parcel.writeInt(goodsList.size)
            for (entity in goodsList) {
                entity.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The Boolean is stored as 1 or 0 and is read back as true for any non-zero Int.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeDouble(fullMoney)
        parcel.writeDouble(reduceMoney)
        if (supportSelfTake != null) {
            parcel.writeInt(1)
            parcel.writeInt(supportSelfTake)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeDouble(deliveryFee)
        parcel.writeInt(userCouponId)
        parcel.writeDouble(couponMoney)
        parcel.writeString(orderRemark)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ShoppingCarEntity> {
        override fun createFromParcel(parcel: Parcel): ShoppingCarEntity {
            val storeId = parcel.readInt()
            val storeName = parcel.readString()
            val goodsList: ArrayList<CarGoodsEntity>?
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                goodsList = ArrayList(size)
                // Counts down from the written size: for example, 2 reads two elements, and the
                // next read then lands on the isSelected Int.
                while (size != 0) {
                    goodsList.add(CarGoodsEntity.CREATOR.createFromParcel(parcel) as CarGoodsEntity)
                    size--
                }
            } else {
                goodsList = null
            }
            // Kotlin evaluates these arguments left to right, so the reads keep the write order;
            // the inline flag read gives null for 0.
            return ShoppingCarEntity(
                storeId,
                storeName,
                goodsList,
                parcel.readInt() != 0,
                parcel.readDouble(),
                parcel.readDouble(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ShoppingCarEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShoppingCarEntity> = Creator()
    }
}
