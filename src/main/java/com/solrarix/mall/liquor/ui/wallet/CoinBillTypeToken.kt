package com.solrarix.mall.liquor.ui.wallet

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.CoinBillEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

/**
 * 钱包赠送金记录
 */
class CoinBillTypeToken :  TypeToken<HttpResult<MultiPageEntity<CoinBillEntity>>>()
