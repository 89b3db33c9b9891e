/*
 * Summarizes one message type with its unread and total counts, plus an optional embedded
 * MsgListEntity that Gson fills from a renamed field.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class MsgTypeEntity(
    /**
     * 消息类型
     */
    val key: Int,
    val value: String?,
    val unReadCount: Int,
    val allCount: Int,
    @SerializedName("cellarMemberMessageDbEntity")
    val message: MsgListEntity?
)
