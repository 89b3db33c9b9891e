/*
 * Captures the full generic type of a paged goods-list HTTP response so Gson can deserialize it
 * despite type erasure.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

class GoodsListTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsListEntity>>>()
