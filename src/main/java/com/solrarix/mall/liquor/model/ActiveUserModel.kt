/*
 * Pairs a user list, which may be null, with a flag that marks it as cached.
 */
package com.solrarix.mall.liquor.model

data class ActiveUserModel(
    val userList: List<UserInfoEntity>?,
    val isCache: Boolean
)
