package com.solrarix.mall.liquor.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 秒杀商品
 */
@Parcelize
data class SecKillGoodsEntity(
        val killActivityId: Int,
        @SerializedName("commodityId")
        val goodsId: Int,
        @SerializedName("cellarCommodityDbEntity")
        val goods: GoodsListEntity?,
        val killStartTime: String?,
        val killEndTime: String?,
        val timeRemaining: Long,
        val killPrice: Double?,
        val killNumber: Int,
        val storeId: Int,
        val shareUrl: String?
) : Parcelable
