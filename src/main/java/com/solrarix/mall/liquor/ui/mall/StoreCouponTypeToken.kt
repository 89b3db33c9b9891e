/*
 * Captures the full generic type of a paged store-coupon HTTP response so Gson can deserialize it
 * despite type erasure.
 */
package com.solrarix.mall.liquor.ui.mall

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.CouponListEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

class StoreCouponTypeToken : TypeToken<HttpResult<MultiPageEntity<CouponListEntity>>>()
