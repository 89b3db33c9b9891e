/*
 * Wraps a response's msg, code and data; isSuccess is true only when code equals "0".
 */
package com.solrarix.mall.liquor.model

data class HttpResult<T>(val msg: String?,
                         val code: String?,
                         var data: T?,
                         var isCache: Boolean) {
    val isSuccess: Boolean
        get() = "0" == code
}
