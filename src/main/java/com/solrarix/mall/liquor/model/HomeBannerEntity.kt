/*
 * Holds one home carousel record decoded by Gson. The SerializedName strings, such as
 * shufflingPhotoId and shufflingType, must match the server keys exactly. The unannotated
 * createTime and storeId must match the JSON keys by name.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class HomeBannerEntity(
        val createTime: String?,
        /**
         * 轮播id
         */
        @SerializedName("shufflingPhotoId")
        val bannerId: Int,
        /**
         * 轮播图片
         */
        @SerializedName("shufflingFigure")
        val image: String?,
        /**
         * h5路径
         */
        @SerializedName("h5Path")
        val url: String?,
        val storeId: Int,
        /**
         * 轮播展示的商品id
         */
        @SerializedName("commodityId")
        val goodsId: Int,
        /**
         * 商品名称
         */
        @SerializedName("commodityName")
        val goodsName: String?,
        /**
         * 轮播类型
         */
        @SerializedName("shufflingType")
        val type: Int
)
