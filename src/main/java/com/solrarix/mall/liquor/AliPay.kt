package com.solrarix.mall.liquor

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.solrarix.mall.liquor.base.RxSchedulers
import io.reactivex.Observable

/**
 * 支付宝支付: hands the signed order string to PayTask.payV2 off the main thread and reports its resultStatus
 * on the main thread (9000 paid, 8000 being processed, 6001 cancelled, any other code an error).
 */
class AliPay(private val context: Context, private val payInfo: String) {

    interface AlipayResultCallBack {
        fun onSuccess()

        fun onDealing()

        fun onError(error_code: Int)

        fun onCancel()
    }

    fun doPay(callback: AlipayResultCallBack) {
        val activity = context as? Activity ?: MallApplication.getInstance()?.currentActivity
        Observable.fromCallable { PayTask(activity).payV2(payInfo, true)["resultStatus"] ?: "" }
            .compose(RxSchedulers.io_main())
            .subscribe({
                when (it) {
                    "9000" -> callback.onSuccess()
                    "8000" -> callback.onDealing()
                    "6001" -> callback.onCancel()
                    else -> callback.onError(it.toIntOrNull() ?: -1)
                }
            }, { callback.onError(-1) })
    }
}
