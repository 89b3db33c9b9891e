package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/** 用户收藏列表Entity
 *
 */

data class CollectListEntity(
    val createTime: String?,
    /** 会员收藏id*/
    @SerializedName("memberCollectionId") val collectId: Int,
    /** 收藏类型*/
    val collectionType: Int,
    @SerializedName("cellarStoreDbEntity") val store: StoreListEntity?,
    @SerializedName("cellarCommodityDbEntity") val goods: GoodsListEntity?
)
