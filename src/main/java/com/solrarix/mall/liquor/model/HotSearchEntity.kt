package com.solrarix.mall.liquor.model

/**
 * 热门搜索实体
 */
data class HotSearchEntity(
        val searchKeywords: String?,
        val searchNumber: Int
)
