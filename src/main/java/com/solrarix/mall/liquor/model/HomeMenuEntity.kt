/*
 * Pairs a non-null Int image value with a non-null title string.
 */
package com.solrarix.mall.liquor.model

data class HomeMenuEntity(
        val image: Int,
        val title: String
)
