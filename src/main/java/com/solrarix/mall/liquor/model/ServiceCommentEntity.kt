package com.solrarix.mall.liquor.model

/**
 * 服务评价
 */
data class ServiceCommentEntity(
        val headImage: String?,
        val userName: String?,
        val mark: Double,
        val content: String?,
        val publishTime: String?
)
