/*
 * Wraps one page of a paged response with its size, totals and item list, plus a mutable cache
 * flag. That flag lives only in isCache; cache, isCache() and setCache all read or write the same
 * field, and the JvmName annotations keep their JVM method names from clashing.
 */
package com.solrarix.mall.liquor.model

import com.google.gson.annotations.SerializedName

data class MultiPageEntity<E>(
    /**
     * 当前页
     */
    @SerializedName("currPage")
    private val currentPage: Int,
    /**
     * 每页数据大小
     */
    val pageSize: Int,
    val totalCount: Long,
    /**
     * 总页数
     */
    val totalPage: Int,
    var list: List<E>?,

    @get:JvmName("cacheValue") @set:JvmName("cacheValue") var isCache: Boolean
) {
    /** The same flag, for the callers that write `cache` or call isCache(). */
    var cache: Boolean
        @JvmName("cacheFlag") get() = isCache
        @JvmName("cacheFlag") set(value) { isCache = value }

    fun isCache() = isCache

    fun setCache(cache: Boolean) {
        isCache = cache
    }

    fun getLoadMorePage() = loadMorePage

    /**
     * Page number to request next, recomputed on each read; for example, currPage 3 gives 4.
     */
    val loadMorePage: Int @JvmName("loadMorePage") get() = currentPage + 1
}
