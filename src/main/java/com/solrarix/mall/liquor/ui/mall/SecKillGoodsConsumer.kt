/*
 * Copies the seckill killNumber onto the nested goods' stock, mutating the received result in
 * place.
 */
package com.solrarix.mall.liquor.ui.mall

import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.SecKillGoodsEntity

import io.reactivex.functions.Consumer

internal object SecKillGoodsConsumer : Consumer<HttpResult<SecKillGoodsEntity>> {

    override fun accept(result: HttpResult<SecKillGoodsEntity>) {
        // Null data or goods skips the write entirely; a null killNumber writes 0.
        result.data?.goods?.stock = result.data?.killNumber ?: 0
    }
}
