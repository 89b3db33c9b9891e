package com.solrarix.mall.liquor.ui.wallet

import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.WalletBillEntity

/**
 * 钱包交易记录
 */
class WalletBillTypeToken :  TypeToken<HttpResult<MultiPageEntity<WalletBillEntity>>>()
