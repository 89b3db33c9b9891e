package com.solrarix.mall.liquor.model

/**
 * Describe:生活 —— 首页广告/banner
 */
data class LifeBannerEntity(val image: String?,
                            val url: String?)
