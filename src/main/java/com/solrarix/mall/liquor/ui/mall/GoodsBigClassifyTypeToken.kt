/*
 * Gson type token for an HTTP response whose data is a plain, unpaged list of goods
 * classifications.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.GoodsClassifyEntity
import com.solrarix.mall.liquor.model.HttpResult

class GoodsBigClassifyTypeToken : TypeToken<HttpResult<List<GoodsClassifyEntity>>>()
