/*
 * Holds one video list item, which Gson fills from JSON with the headPortrait key read into
 * headImage, and lets it pass between Android components through a Parcel. writeToParcel writes
 * the thirteen fields in constructor order. The nested Creator reads them back by position in that
 * same order, so the two sequences must change together. CREATOR exposes that Creator under the
 * static name the Parcelable framework looks up.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VideoListEntity(
    val createTime: String?,
    val videoId: String?,
    val memberId: String?,
    val memberVideoId: Int,
    val cover: String?,
    val title: String?,
    val introduction: String?,
    @SerializedName("headPortrait")
    val headImage: String?,
    var thumbNumber: Int,
    var isThumb: Int,
    val commentNumber: Int,
    val shareNumber: Int,
    var isSelected: Boolean

) : Parcelable {

    override fun describeContents() = 0

    /**
     * writeString accepts null and readString returns it, so the nullable String fields
     * round-trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(createTime)
        parcel.writeString(videoId)
        parcel.writeString(memberId)
        parcel.writeInt(memberVideoId)
        parcel.writeString(cover)
        parcel.writeString(title)
        parcel.writeString(introduction)
        parcel.writeString(headImage)
        parcel.writeInt(thumbNumber)
        parcel.writeInt(isThumb)
        parcel.writeInt(commentNumber)
        parcel.writeInt(shareNumber)
        // isSelected is written as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (isSelected) 1 else 0)

    }

    class Creator : Parcelable.Creator<VideoListEntity> {
        override fun createFromParcel(parcel: Parcel): VideoListEntity {
            return parcel.run {
                VideoListEntity(
                    readString(),
                    readString(),
                    readString(),
                    readInt(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<VideoListEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoListEntity> = Creator()
    }

}
