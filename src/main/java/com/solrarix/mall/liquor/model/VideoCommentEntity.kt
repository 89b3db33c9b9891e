/*
 * Holds one comment on a member video as parsed from JSON by Gson, with JSON keys renamed onto
 * shorter fields.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

/**
 * likeCount and isThumb are var, so a like can be shown by changing this object; isThumb is 1 when
 * liked, 0 when not.
 */
data class VideoCommentEntity(
    val createTime: String?,
    @SerializedName("memberVideoCommentId")
    val commentId: Int,
    val memberVideoId: Int,
    val commentMemberId: Int,
    @SerializedName("headPortrait")
    val headImage: String?,
    @SerializedName("nickname")
    val userName: String?,
    @SerializedName("commentContent")
    val content: String?,
    @SerializedName("commentThumbNumber")
    var likeCount: Int,
    val thumbMemberId: Int,
    var isThumb: Int  //1已点赞 0未点赞
)
