package com.solrarix.mall.liquor.model

/**
 * 服务人员
 */
data class ServiceUserEntity(
        val headImage: String?,
        val userName: String?,
        val serviceMark: Double
)
