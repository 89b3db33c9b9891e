/*
 * Captures the full generic type of a paged store-list HTTP response so Gson can deserialize it
 * despite type erasure.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.StoreListEntity

class StoreListTypeToken : TypeToken<HttpResult<MultiPageEntity<StoreListEntity>>>()
