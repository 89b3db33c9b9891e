/*
 * Chains a follow-up bargain-info request after an earlier HTTP result, acting as an RxJava
 * function whose returned observable replaces that result.
 */
package com.solrarix.mall.liquor.ui.mall

import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.model.BargainInfoEntity
import com.solrarix.mall.liquor.model.HttpResult

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class BargainInfoMapper(private val bargainId: Int?) : Function<HttpResult<Any>, Observable<HttpResult<BargainInfoEntity>>> {

    // Falls back to an erroring observable when no API instance is available
    override fun apply(it: HttpResult<Any>): Observable<HttpResult<BargainInfoEntity>> {
        // The incoming result is ignored; only the bargainId given at construction, which may be
        // null, is passed to getBargainInfo.
        return HttpFactory.create()?.getBargainInfo(bargainId)
                ?: Observable.create { emitter -> emitter.onError(Throwable("未知错误，请重试")) }
    }
}
