/*
 * Reduces a cart-list response to one item count, keeping the original msg and code in a new
 * HttpResult.
 */
package com.solrarix.mall.liquor.ui.mall

import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.ShoppingCarEntity

import io.reactivex.functions.Function

internal object ShoppingCarCountMapper : Function<HttpResult<List<ShoppingCarEntity>>, HttpResult<Int>> {

    // Sums the buy numbers of all goods across every cart entry
    override fun apply(result: HttpResult<List<ShoppingCarEntity>>): HttpResult<Int> {
        var total = 0
        // Null data or a null goodsList adds nothing, so a missing cart gives 0; buyNum 2 and 3
        // give 5.
        result.data?.forEach { entity -> entity.goodsList?.forEach { entity -> total += entity.buyNum } }
        return HttpResult(result.msg, result.code, total, false)
    }
}
