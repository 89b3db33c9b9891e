package com.solrarix.mall.liquor.model

import java.util.ArrayList

/**
 * 订单评价
 * @property goods 商品
 * @property mark 评分
 * @property content 内容
 * @property pictureList 评论图片
 */
data class OrderCommentEntity(val goods: OrderGoodsEntity?, var mark: Int,var content: String?,var pictureList: ArrayList<String>,var upList: ArrayList<String>)
