package com.solrarix.mall.liquor.model

/**
 * Describe: login token
 */


data class LoginTokenEntity(val token: String?)
