package com.solrarix.mall.liquor.ui.wallet

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.CardBillEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

/**
 * 储值卡交易明细
 */
class CardBillTypeToken :  TypeToken<HttpResult<MultiPageEntity<CardBillEntity>>>()
