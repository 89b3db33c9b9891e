/*
 * Payment data for an order, holding an optional string and an optional WXPayEntity.
 */
package com.solrarix.mall.liquor.model

data class OrderPayEntity(

        val aliPay: String?,

        val wxPay: WXPayEntity?


)
