/*
 * Sends the payment-password network calls through HttpApi and publishes each result into LiveData
 * fields that fragments observe. sendSmsCode creates a new random uuid, and checkSmsCode sends
 * that uuid back with the phone and code, so a code must be requested on the same view model
 * before it is checked. Successes from checkSmsCode and changePayPassword both go to successData,
 * and every failure goes to errorData.
 */
package com.solrarix.mall.liquor.ui.pay

import android.content.Context
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.http.HttpApi
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import java.util.UUID

class UserPayViewModel(context: Context) : BaseViewModel(context) {

    /**
     * Replaced on each sendSmsCode call, so a later check is paired only with the most recently
     * sent code.
     */
    private var uuid: String? = ""
    var sendSmsCodeData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }

            return field
        }

    /**
     * 发送验证码
     */
    fun sendSmsCode(phone: String) {
        uuid = UUID.randomUUID().toString()
        val api: HttpApi? = HttpFactory.create()
        val observable = api?.sendSmsCode(uuid, phone)
        val observer = observable?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        sendSmsCodeData?.value = data
                    }
                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        addSubscribe(observer)
    }

    /**
     * 提交验证码
     */
    fun checkSmsCode(phone: String, code: String) {
        val api: HttpApi? = HttpFactory.create()
        val observable = api?.checkSmsCode(uuid, phone, code)
        val observer = observable?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }
                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(observer)
    }

    /**
     * 更改支付密码
     */
    fun changePayPassword(password: String) {
        val api: HttpApi? = HttpFactory.create()
        val observable = api?.changePayPassword(password)
                ?.doOnNext {
                    if (it.isSuccess) {
                        val user = UserDataUtil.getUser()
                        user.payPassword = password
                        UserDataUtil.saveUser(user)
                    }
                }
        val observer = observable?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }
                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(observer)
    }

}
