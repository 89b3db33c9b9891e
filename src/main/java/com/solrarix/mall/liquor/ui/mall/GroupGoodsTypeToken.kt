/*
 * Captures the full generic type of a paged group-goods HTTP response so Gson can deserialize it
 * despite type erasure.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

class GroupGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<GroupGoodsEntity>>>()
