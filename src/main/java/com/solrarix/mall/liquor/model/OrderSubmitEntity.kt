/*
 * Holds an order submission for Gson, which writes several properties under the different JSON
 * keys set by SerializedName.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * Only the three strings are nullable; the ints and the order list must be set.
 */
data class OrderSubmitEntity(
        val addressId: Int,
        val deliveryTime: String?, //配送日期
        @SerializedName("methodPayment")
        val payType: Int, //支付方式
        val payPassword: String?, //支付密码
        val pickUpPhone: String?, //自提门店配送手机号
        @SerializedName("pickupWay")
        val orderType: Int, //交易方式
        @SerializedName("isHave")
        val isPicked: Int, //自提
        @SerializedName("submitOrdersStoreEntities")
        val orderList: ArrayList<OrderBean>
) {
        /**
         * Each entry groups a store id with its note, cart item ids and a nullable coupon id.
         */
        data class OrderBean(
                val storeId: Int,
                val orderNote: String?,
                val cartIds: ArrayList<Int>,
                @SerializedName("memberCouponId")
                val couponId: Int?
        )

}
