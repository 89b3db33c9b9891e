/*
 * Holds one group-buy activity entry that Gson decodes from JSON, with the commodityId and
 * cellarCommodityDbEntity keys renamed to goodsId and goods. The class writes its own Parcelable
 * code so the entry can travel in a Parcel. writeToParcel sets the byte layout and
 * CREATOR.createFromParcel reads it back. Both must keep the same fields in the same order with
 * the same types. The nullable goods and groupPrice each sit behind an int flag: 1 means a value
 * follows, 0 means absent.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupGoodsEntity(
        /**
         * 团购活动id
         */
        val groupActivityId: Int,
        /**
         * 商品id
         */
        @SerializedName("commodityId")
        val goodsId: Int,
        /**
         * 商品信息
         */
        @SerializedName("cellarCommodityDbEntity")
        val goods: GoodsListEntity?,
        /**
         * 活动开始时间
         */
        val groupStartTime: String?,
        /**
         * 结束时间
         */
        val groupEndTime: String?,
        /**
         * 拼团价格
         */
        val groupPrice: Double?,
        /**
         * 总团购数量
         */
        val groupTotalNumber: Int,
        /**
         * 已经团购数量
         */
        val hasGroupNumber: Int,
        /**
         * 剩余团购数量
         */
        val stayGroupNumber: Int,
        /**
         * 距离活动结束时间
         */
        val timeRemaining: Long,
        /**
         * 店铺id
         */
        val storeId: Int,
        /**
         * 分享地址
         */
        val shareUrl: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here has a matching read in createFromParcel, so adding, dropping or reordering a
     * write without mirroring it misaligns every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(groupActivityId)
        parcel.writeInt(goodsId)
        // The nested goods write has no null marker of its own, so this flag tells the reader
        // whether to parse goods or yield null.
        if (goods != null) {
            parcel.writeInt(1)
            // The goods fields are written inline into the same parcel, so
            // GoodsListEntity.createFromParcel must consume exactly what this call writes.
            goods.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null, so the nullable strings need no presence flag.
        parcel.writeString(groupStartTime)
        parcel.writeString(groupEndTime)
        // writeDouble cannot carry null, so a flag comes first: a null price writes only 0, and a
        // price of 12.5 writes 1 and then 12.5.
        if (groupPrice != null) {
            parcel.writeInt(1)
            parcel.writeDouble(groupPrice)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(groupTotalNumber)
        parcel.writeInt(hasGroupNumber)
        parcel.writeInt(stayGroupNumber)
        parcel.writeLong(timeRemaining)
        parcel.writeInt(storeId)
        parcel.writeString(shareUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupGoodsEntity> = object : Parcelable.Creator<GroupGoodsEntity> {
            override fun createFromParcel(source: Parcel): GroupGoodsEntity {
                return GroupGoodsEntity(
                        source.readInt(),
                        source.readInt(),
                        if (source.readInt() != 0) GoodsListEntity.createFromParcel(source) else null,
                        source.readString(),
                        source.readString(),
                        if (source.readInt() != 0) source.readDouble() else null,
                        source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        source.readLong(),
                        source.readInt(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<GroupGoodsEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
