/*
 * Carries one activity's id, title, description and photos, with the id read from the JSON key
 * "categoryActivityId".
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class ActiveListEntity(
    @SerializedName(value = "categoryActivityId")
    val activeId: Int,
    val activityTitle: String?,
    val activityDescription: String?,
    val activityPhotos: String
)
