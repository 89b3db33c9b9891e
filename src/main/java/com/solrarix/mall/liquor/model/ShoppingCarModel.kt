/*
 * Wraps a nullable list of store cart groups with a Boolean isCache flag.
 */
package com.solrarix.mall.liquor.model

data class ShoppingCarModel(val data: List<ShoppingCarEntity>?, val isCache: Boolean)
