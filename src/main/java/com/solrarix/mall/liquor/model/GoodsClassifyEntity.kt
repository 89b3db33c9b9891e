/*
 * Goods category, mapped from JSON by Gson and made Parcelable for Android Parcels. writeToParcel
 * writes the fields in a fixed order, and the private Parcel constructor reads them back in that
 * same order. The nested goods list is written as a presence flag, then a size, then each item
 * through GoodsListEntity's own parceling, so both sides must stay in step.
 */
package com.solrarix.mall.liquor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GoodsClassifyEntity(
    /**
     * 分类名称
     */
    @SerializedName("categoryName")
    val title: String?,

    /**
     * 分类id
     */
    val categoryId: Int,

    /**
     * 上级分类id
     */
    @SerializedName("supCategoryId")
    val parentId: Int,

    /**
     * 上级分类名称
     */
    val supCategoryName: String?,

    /**
     * 门店id
     */
    val storeId: Int,

    /**
     * 商家名称
     */
    val storeName: String?,

    /**
     * 分类下的商品列表
     */
    @SerializedName("cellarCommodityDbEntities")
    val goodsList: List<GoodsListEntity>?,

    /**
     * local define
     */
    var isSelected: Boolean,

    ) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoodsClassifyEntity> {
            override fun createFromParcel(parcel: Parcel) = GoodsClassifyEntity(parcel)
            override fun newArray(size: Int): Array<GoodsClassifyEntity?> = arrayOfNulls(size)
        }
    }

    /**
     * For robustness, you should read out the fields in the same
     * order in which you write them.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(), // title
        parcel.readInt(), // id
        parcel.readInt(), // pid
        parcel.readString(), // pname
        parcel.readInt(), // storeId
        parcel.readString(), // storeName
        if (parcel.readInt() == 0) null else {
            // Reached only when the presence int is nonzero. It reads the count written by
            // writeToParcel: three items arrive as 3 followed by three item records.
            val goodsListSize = parcel.readInt()
            mutableListOf<GoodsListEntity>().apply {
                for (i in 0 until goodsListSize) {
                    // Each item read must consume exactly what its writeToParcel wrote, or
                    // isSelected and any later items read misaligned data.
                    val goodsItem = GoodsListEntity.createFromParcel(parcel)
                    add(goodsItem)
                }
            }
        },
        parcel.readInt() != 0, // isSelected
    )

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(categoryId)
        dest.writeInt(parentId)
        dest.writeString(supCategoryName)
        dest.writeInt(storeId)
        dest.writeString(storeName)
        // A null list writes a single 0. A non-null list, even an empty one, writes 1 and then its
        // size, so an empty list comes back empty rather than null.
        goodsList
            ?.let {
                dest.writeInt(1)
                dest.writeInt(it.size)
                it.forEach { goodsItem ->
                    goodsItem.writeToParcel(dest, 0)
                }
            }
            ?: dest.writeInt(0)
        // Stored as 1 or 0 because the constructor reads it back with readInt() != 0.
        dest.writeInt(if (isSelected) 1 else 0)
    }
}
