package com.solrarix.mall.liquor.ui.wallet

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserCouponEntity

/**
 * 商家优惠券列表
 */
class CouponListTypeToken :  TypeToken<HttpResult<MultiPageEntity<UserCouponEntity>>>()
