/*
 * Turns the untyped payload of the cart-checkout response from OrderViewModel.addOrderCar into an
 * OrderPayEntity. A String payload fills the first constructor argument, a Map is unpacked into a
 * WXPayEntity for the second, and anything else, null included, gives null data. The msg and code
 * pass through unchanged.
 */
package com.solrarix.mall.liquor.ui.order

import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.WXPayEntity
import io.reactivex.functions.Function

object AddOrderCarMapper : Function<HttpResult<Any>, HttpResult<OrderPayEntity>> {
    override fun apply(data: HttpResult<Any>): HttpResult<OrderPayEntity> {
        val payData: OrderPayEntity?
        when (data.data) {
            is String -> {
                payData = OrderPayEntity(data.data as String?, null)
            }
            is Map<*, *> -> {
                // The casts are direct, so a missing key, a non-String field or a non-Double
                // timestamp throws and ends the mapping with an error rather than a partly filled
                // entity.
                val wxPayData = data.data as Map<String, Any?>
                val wxPayEntity = WXPayEntity(
                    packageValue = wxPayData["package"] as String,
                    appid = wxPayData["appid"] as String,
                    sign = wxPayData["sign"] as String,
                    partnerid = wxPayData["partnerid"] as String,
                    prepayid = wxPayData["prepayid"] as String,
                    noncestr = wxPayData["noncestr"] as String,
                    timestamp = (wxPayData["timestamp"] as Double).formatDouble()
                )
                payData = OrderPayEntity(null, wxPayEntity)
            }
            else -> {
                payData = null
            }
        }
        return HttpResult(data.msg, data.code, payData, false)
    }
}
