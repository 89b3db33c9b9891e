/*
 * Turns a stored-value card recharge response into an HttpResult holding an OrderPayEntity, for
 * WalletViewModel.cardRecharge to apply with map before scheduling. The response's msg and code
 * are copied over unchanged.
 */
package com.solrarix.mall.liquor.ui.wallet

import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.WXPayEntity

import io.reactivex.functions.Function

/**
 * 储值卡充值
 */
object CardRechargeResultMapper : Function<HttpResult<Any>, HttpResult<OrderPayEntity>> {
    override fun apply(t: HttpResult<Any>): HttpResult<OrderPayEntity> {
        var orderPayEntity: OrderPayEntity? = null
        // A String payload fills the entity's first field and a Map becomes a WXPayEntity in the
        // second. Any other payload, null included, leaves the entity null, which cardRecharge
        // then reports as "data is empty".
        when (t.data) {
            is String -> {
                orderPayEntity = OrderPayEntity(t.data as String, null)
            }

            is Map<*, *> -> {
                val wxPayMap = t.data as Map<*, *>
                // Each key must hold a String and timestamp a Double; a missing key or other type
                // makes the cast throw and the stream fails.
                val wxPayEntity = WXPayEntity(
                        wxPayMap["package"] as String,
                        wxPayMap["appid"] as String,
                        wxPayMap["sign"] as String,
                        wxPayMap["partnerid"] as String,
                        wxPayMap["prepayid"] as String,
                        wxPayMap["noncestr"] as String,
                        formatDouble(wxPayMap["timestamp"] as Double)
                )
                orderPayEntity = OrderPayEntity(null, wxPayEntity)
            }
        }
        return HttpResult(t.msg, t.code, orderPayEntity,false)
    }
}
