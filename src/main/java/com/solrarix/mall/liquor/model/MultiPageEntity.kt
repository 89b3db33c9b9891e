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

    var isCache: Boolean
) {
    /**
     * Page to request next, one past currPage: currPage 2 gives 3.
     */
    val loadMorePage: Int get() = currentPage + 1
}
