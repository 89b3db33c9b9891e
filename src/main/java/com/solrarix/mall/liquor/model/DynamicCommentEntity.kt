/*
 * Comment on a member dynamic, mapped from JSON by Gson. commentId, headImage and content read the
 * keys memberDynamicCommentId, headPortrait and commentContent.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is val, so a parsed comment cannot be changed afterwards.
 */
data class DynamicCommentEntity(

    val createTime: String,

    /**
     * 动态评论id
     */
    @SerializedName("memberDynamicCommentId")
    val commentId: Int,

    /**
     * 动态id
     */
    val memberDynamicId: Int,

    /**
     * 会员id
     */
    val memberId: Int,

    /**
     * 会员头像
     */
    @SerializedName("headPortrait")
    val headImage: String?,

    /**
     * 会员昵称
     */
    val nickname: String?,

    /**
     * 评论内容
     */
    @SerializedName("commentContent")
    val content: String?,
)
