package com.solrarix.mall.liquor.ui.wallet

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.CardRechargeEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

/**
 * 储值卡充值记录
 */
class CardRechargeListTypeToken :  TypeToken<HttpResult<MultiPageEntity<CardRechargeEntity>>>()
