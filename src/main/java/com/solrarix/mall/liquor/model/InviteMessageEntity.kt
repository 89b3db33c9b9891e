/*
 * Holds one invite message as an immutable record extending DataSupport, with nested integer codes
 * for its status values.
 */
package com.solrarix.mall.liquor.model

import com.renvafen.litedao.crud.DataSupport

/**
 * 类功能描述:邀请消息
 */

data class InviteMessageEntity(
        val easeId: String?,
        val userId: String?,
        val time: Long,
        val reason: String?,
        val status: Int,
        val userName: String?,
        val headImage: String?,
        val phone: String?,
        val isRead : Boolean) : DataSupport() {
    /**
     * The five codes are distinct and span 0 to 4, and BE_REFUSED is the one at 0.
     */
    object InviteMessageStatus {
        const val BE_AGREED = 1
        const val BE_APPLY = 2
        const val BE_REFUSED = 0
        const val AGREED = 3
        const val REFUSED = 4
    }
}
