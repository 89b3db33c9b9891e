/*
 * Pairs an order payment entity with an integer payment type.
 */
package com.solrarix.mall.liquor.model

data class OrderPayModel(
        val data: OrderPayEntity,
        val payType: Int
)
