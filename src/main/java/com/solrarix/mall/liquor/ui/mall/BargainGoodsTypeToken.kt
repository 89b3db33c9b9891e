/*
 * Captures the full generic type of a paged bargain-goods HTTP response so Gson can deserialize it
 * despite type erasure.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

class BargainGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<BargainGoodsEntity>>>()
