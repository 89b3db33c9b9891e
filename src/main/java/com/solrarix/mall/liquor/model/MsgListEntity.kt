/*
 * Holds one member message deserialized by Gson, mapping the server's longer field names onto
 * shorter property names.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class MsgListEntity(
    val createTime: String?,
    @SerializedName("memberMessageId")
    val messageId: Int,
    @SerializedName("messageHead")
    val title: String?,
    @SerializedName("messageContent")
    val content: String?,
    /**
     * 消息类型
     */
    val messageType: Int,
    val haveRead: Int
)
