/*
 * Response envelope that pairs a message and code with one Data payload.
 */
package com.wd.tech.bean

data class BannerBean(
    val msg: String,
    var data: Data,
    val code: Int
)
