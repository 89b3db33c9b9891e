/*
 * Holds one home-page advertising record decoded by Gson. The SerializedName strings must match
 * the server keys exactly, while the property names can change freely. createTime and storeId have
 * no annotation, so their property names must equal the JSON keys.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class HomeAdEntity(
        val createTime: String?,
        /**
         * 广告id
         */
        @SerializedName("advertisingPhotoId")
        val adId: Int,
        /**
         * 广告图片
         */
        @SerializedName("advertisingFigure")
        val image: String?,
        /**
         * h5路径
         */
        @SerializedName("h5Path")
        val url: String?,
        val storeId: Int,
        /**
         * 广告的商品id
         */
        @SerializedName("commodityId")
        val goodsId: Int,
        /**
         * 商品名称
         */
        @SerializedName("commodityName")
        val goodsName: String?,
        /**
         * 广告类型
         */
        @SerializedName("advertisingType")
        val type: Int
)
