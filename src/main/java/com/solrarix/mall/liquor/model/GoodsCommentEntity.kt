/*
 * Holds one product review as Gson parses it from JSON; each @SerializedName ties a shorter
 * property name to its JSON key, so renaming a property must keep that annotation or the key stops
 * filling it.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are val, so a parsed review is read-only, and the nullable types let the text
 * fields and the image list be missing.
 */
data class GoodsCommentEntity(
    val createTime: String?,
    val evaluationId: Int,
    val orderId: Long,
    val storeId: Int,
    @SerializedName("commodityId")
    val goodsId: Int,
    val memberId: Int,
    @SerializedName("headPortrait")
    val headImage: String?,
    val nickname: String?,
    @SerializedName("evaluationStarNumber")
    val mark: Int,
    @SerializedName("evaluationContent")
    val content: String?,
    @SerializedName("evaluationImageList")
    val imageList: ArrayList<String>?

) {
}
