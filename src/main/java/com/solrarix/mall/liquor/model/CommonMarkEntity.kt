/*
 * Holds a single mutable Boolean flag, isFull, as a data class.
 */
package com.solrarix.mall.liquor.model

data class CommonMarkEntity(
    var isFull: Boolean,
)
