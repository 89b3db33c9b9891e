/*
 * Holds one saved address, mapped from JSON by Gson under renamed keys, and passes it between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel work as a pair:
 * each field is written and read in one fixed order. The nullable isAroundAddress is carried
 * behind a presence flag.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AddressListEntity(
    val addressId: Int,
    val memberId: Int,
    @SerializedName(value = "contact")
    val userName: String?,
    @SerializedName(value = "contactPhone")
    val phone: String?,
    val provinceName: String?,
    val cityName: String?,
    val countyName: String?,
    val mapAddress: String?,
    @SerializedName(value = "detailedAddress")
    val address: String?,
    val latitude: Double,
    val longitude: Double,
    val isDefault: Int,
    val isAroundAddress: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A parcel stores no field names, so this write order must match the read order in
     * createFromParcel exactly; adding or moving a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(addressId)
            writeInt(memberId)
            writeString(userName)
            writeString(phone)
            writeString(provinceName)
            writeString(cityName)
            writeString(countyName)
            writeString(mapAddress)
            writeString(address)
            writeDouble(latitude)
            writeDouble(longitude)
            writeInt(isDefault)
            // A parcel int cannot be null, so a present value is written as 1 followed by the
            // value, and null as a lone 0; for example, 3 is written as 1, 3.
            isAroundAddress?.let {
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<AddressListEntity> {
        override fun createFromParcel(parcel: Parcel): AddressListEntity {
            // Reads fields in write order; the last argument reads the flag and takes the next int
            // only when the flag is nonzero, otherwise it yields null.
            return AddressListEntity(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.run { if (readInt() != 0) readInt() else null }
            )
        }

        override fun newArray(size: Int): Array<AddressListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
