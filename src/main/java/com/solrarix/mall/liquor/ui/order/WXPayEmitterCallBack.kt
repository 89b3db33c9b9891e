/*
 * Adapts WXPay's result callbacks to an Rx emitter. Each outcome emits one HttpResult whose msg is
 * a user-facing message and whose code tells the cases apart: 0 success, -4 denied, -1 error, -2
 * cancel, -9 returned. None of them completes the stream, and onError ignores the error_code it
 * receives.
 */
package com.solrarix.mall.liquor.ui.order

import com.solrarix.mall.liquor.WXPay
import com.solrarix.mall.liquor.model.HttpResult
import io.reactivex.ObservableEmitter

class WXPayEmitterCallBack(private val emitter: ObservableEmitter<HttpResult<Any>>) : WXPay.WXPayResultCallBack {
    /**
     * 支付成功
     */
    override fun onSuccess() {
        emitter.onNext(HttpResult<Any>("支付成功", "0", null, false))
    }

    /**
     * 支付拒绝
     */
    override fun onDenied() {
        emitter.onNext(HttpResult<Any>("支付拒绝","-4", null, false))
    }

    /**
     * 支付失败
     */
    override fun onError(error_code: Int) {
        emitter.onNext(HttpResult<Any>("支付失败，请重试", "-1", null, false))
    }

    /**
     * 支付取消
     */
    override fun onCancel() {
        emitter.onNext(HttpResult<Any>("支付取消", "-2", null, false))
    }

    /**
     * 支付返回
     */
    override fun onCallBack() {
        emitter.onNext(HttpResult<Any>("支付返回", "-9", null, false))
    }
}
