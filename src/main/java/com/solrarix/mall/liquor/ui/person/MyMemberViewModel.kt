/*
 * Backs a member screen by loading a cached, paged goods list, the member price and the user
 * profile, creating recharge orders, and launching Alipay or WeChat payment. Each request runs as
 * an Rx stream whose HttpObserver sends results into lazily created LiveData fields, or sends the
 * message to the inherited errorData. successData reports payment success. Every subscription is
 * handed to addSubscribe. memberRecharge emits an OrderPayModel whose payload is meant to feed
 * doAlipay (order string) or doWXPay (WXPayEntity).
 */
package com.solrarix.mall.liquor.ui.person

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.AliPay
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.WXPay
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.WXPayEntity
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

class MyMemberViewModel(context: Context) : BaseViewModel(context) {
    /**
     * The getter creates the LiveData on first read and keeps it, so it never returns null, and
     * observers and the callbacks below share one instance; the other three LiveData fields follow
     * the same pattern.
     */
    var goodsListData: LiveData<MultiPageEntity<GoodsListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var memberPriceData: LiveData<String>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var memberRechargeData: LiveData<OrderPayModel>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var userInfoData: LiveData<UserInfoEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商品列表
     */
    fun getGoodsList(storeId: Int?, pageNO: Int, keyword: String?, hasChoice: String?) {
        // The URL is the RxCache key and is also passed to the observer; nulls format as text,
        // e.g. storeId 3, page 1, no keyword or choice gives
        // "getGoodsList?storeId=3&pageNO=1&keyword=null&hasChoice=null".
        val url = String.format("getGoodsList?storeId=%1\$s&pageNO=%2\$s&keyword=%3\$s&hasChoice=%4\$s", storeId, pageNO, keyword, hasChoice)
        // The TypeToken keeps the full generic type, which erasure would otherwise lose, for
        // RxCache.load.
        val type: Type = object : TypeToken<HttpResult<MultiPageEntity<GoodsListEntity>>>() {}.type
        val flowable: Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>? = HttpFactory.create()?.getGoodsList(storeId, pageNO, keyword, hasChoice, null)
        val disposable: Disposable = RxCache.load(url, type, flowable)
                .subscribeWith(object : HttpObserver<MultiPageEntity<GoodsListEntity>>(pageNO == 1, url) {
                    override fun onHandleSuccess(data: MultiPageEntity<GoodsListEntity>?, isCache: Boolean) {
                        // A null payload is routed to the error path, so goodsListData only ever
                        // receives non-null pages.
                        if (data == null) {
                            onHandleError("data is empty")
                        } else {
                            // Marks whether the page came from the cache or the network, so
                            // observers can tell them apart.
                            data.cache = isCache
                            goodsListData?.value = data
                        }
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                })
        addSubscribe(disposable)
    }

    /**
     * 获取会员价格
     */
    fun getMemberPrice() {
        // Unlike the goods list, the price is not cached; every call hits the network.
        val disposable: Disposable? = HttpFactory.create()?.getMemberPrice()?.compose(RxSchedulers.io_main())?.subscribeWith(
            object : HttpObserver<String>() {
                override fun onHandleSuccess(data: String?, isCache: Boolean) {
                    memberPriceData?.value = data
                }

                override fun onHandleError(errInfo: String) {
                    errorData.value = errInfo
                }
            }
        )
        addSubscribe(disposable)
    }

    /**
     * 会员充值
     */
    fun memberRecharge(payType: Int) {
        // Reshapes the raw response: a String payload becomes the Alipay order string, and a Map
        // payload becomes the WeChat fields. Any other payload becomes null, which the observer
        // reports as "data is empty".
        val disposable = HttpFactory.create()?.memberRecharge(payType)?.map { result ->
                    val orderPayEntity: OrderPayEntity? = when {
                        result.data is String -> OrderPayEntity(result.data as String?, null)
                        result.data is Map<*, *> -> {
                            // A missing or non-string key makes its cast throw inside map, so the
                            // stream errors instead of emitting. The timestamp must arrive as a
                            // Double and is passed through formatDouble.
                            val wxPayMap = result.data as Map<String, Any?>
                            val wxPayEntity = WXPayEntity(
                                    wxPayMap["package"] as String,
                                    wxPayMap["appid"] as String,
                                    wxPayMap["sign"] as String,
                                    wxPayMap["partnerid"] as String,
                                    wxPayMap["prepayid"] as String,
                                    wxPayMap["noncestr"] as String,
                                    formatDouble(wxPayMap["timestamp"] as Double)
                            )
                            OrderPayEntity(null, wxPayEntity)
                        }
                        else -> null
                    }
                    // Keeps the server's msg and code but swaps in the parsed payload and marks
                    // the result as not cached.
                    HttpResult(result.msg, result.code, orderPayEntity, false)
                }
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                    override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                        if (data == null) {
                            onHandleError("data is empty")
                        } else {
                            // Pairs the order with the payType it was requested with, so the
                            // observer can pick the matching payment method.
                            memberRechargeData?.value = OrderPayModel(data, payType)
                        }
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                })
        addSubscribe(disposable)
    }

    fun doAlipay(payInfo: String?) {
        // A null order string is passed to AliPay as empty text.
        AliPay(context, payInfo ?: "").doPay(object : AliPay.AlipayResultCallBack {
            override fun onSuccess() {
                successData.setValue("支付宝支付成功")
            }

            // An in-progress result is ignored; only success, error and cancel give feedback.
            override fun onDealing() {}
            override fun onError(error_code: Int) {
                UIUtils.showToast(context, "支付失败，请重试")
            }

            override fun onCancel() {
                UIUtils.showToast(context, "支付取消")
            }
        })
    }

    fun doWXPay(wxPay: WXPayEntity?) {
        // Wraps the callback-based WeChat SDK in an Observable, turning each outcome into an
        // HttpResult with its own code: "0" success, "-1" not installed or failed, "-2" cancelled,
        // "-4" denied, "-9" returned.
        val disposable = Observable.create(ObservableOnSubscribe<HttpResult<Any>> { e ->
            val apiAppId = "WX_APP_ID_PLACEHOLDER"
            val api = WXAPIFactory.createWXAPI(context, apiAppId, true)
            api.registerApp(apiAppId)
            // Returns without touching the SDK when WeChat is missing, emitting only the "-1"
            // result.
            if (!api.isWXAppInstalled) {
                e.onNext(HttpResult<Any>("微信未安装", "-1", null, false))
                return@ObservableOnSubscribe
            }
            val request = PayReq()
            // Both calls go through the nullable WXPay.mWXPay; if it is null, no payment starts
            // and nothing is emitted.
            WXPay.mWXPay?.setWXPayInfo(wxPay, request, api)
            WXPay.mWXPay?.doPay(object : WXPay.WXPayResultCallBack {
                override fun onSuccess() {
                    e.onNext(HttpResult<Any>("支付成功", "0", null, false))
                }

                override fun onDenied() {
                    e.onNext(HttpResult<Any>("支付拒绝", "-4", null, false))
                }

                override fun onError(errorCode: Int) {
                    e.onNext(HttpResult<Any>("支付失败，请重试", "-1", null, false))
                }

                override fun onCancel() {
                    e.onNext(HttpResult<Any>("支付取消", "-2", null, false))
                }

                override fun onCallBack() {
                    e.onNext(HttpResult<Any>("支付返回", "-9", null, false))
                }
            })
        }).compose(RxSchedulers.io_main())
                .subscribeWith(object : HttpObserver<Any>() {
                    // Which codes reach this success branch versus onHandleError is decided inside
                    // HttpObserver.
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.setValue("微信支付成功")
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.setValue(errInfo)
                    }
                })
        addSubscribe(disposable)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        val disposable = HttpFactory.create()?.getUserInfo()
                ?.doOnNext { result ->
                    LogUtil.i("用户信息>>>" + GsonUtil.getInstance().toJson(result))
                    val userInfo = result.data
                    if (userInfo != null) {
                        UserDataUtil.saveUser(userInfo)
                    }
                }
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<UserInfoEntity>() {
                    override fun onHandleSuccess(data: UserInfoEntity?, isCache: Boolean) {
                        userInfoData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        // A failure is only logged and never reaches errorData, so the screen
                        // shows no error for it.
                        LogUtil.e("获取用户信息失败>>>$errInfo")
                    }
                })
        addSubscribe(disposable)
    }
}
