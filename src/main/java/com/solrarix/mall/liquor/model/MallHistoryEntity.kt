package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * Describe: mall browsing history
 */
data class MallHistoryEntity(val memberFootprintId: Int,
                             val createTime: String?,
                             val lastTime: String?,
                             val visits: Int,
                             @SerializedName("cellarCommodityDbEntity")
                             val goods: GoodsListEntity?)
