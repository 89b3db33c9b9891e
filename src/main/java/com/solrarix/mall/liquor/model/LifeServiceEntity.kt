/*
 * Makes a home-page service entry, an Int image and a title, Parcelable by hand; writeToParcel and
 * the Creator must keep the same field order.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Describe:生活 —— 首页服务
 */

data class LifeServiceEntity(val image: Int,
                             val title: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(image)
        parcel.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LifeServiceEntity> = Creator()
    }

    class Creator : Parcelable.Creator<LifeServiceEntity> {
        override fun createFromParcel(`in`: Parcel): LifeServiceEntity {
            // Reads fields in write order, and a null title becomes an empty string.
            return LifeServiceEntity(`in`.readInt(), `in`.readString() ?: "")
        }

        override fun newArray(size: Int): Array<LifeServiceEntity?> {
            return arrayOfNulls(size)
        }

    }


}
