/*
 * Drives the wallet, coupon and stored-value card screens. Each request method calls an
 * HttpFactory API, either through RxCache with a TypeToken or through a recharge result mapper,
 * and posts the outcome into its own LiveData field. Failures go to the shared errorData and plain
 * successes to successData. Paged lists are cached under a key built from their query, and
 * HttpObserver receives a page-one flag plus that key. Recharge calls post an OrderPayModel that
 * pairs the pay data with its payType, and every subscription is passed to addSubscribe.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.content.Context

import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.AliPay
import com.solrarix.mall.liquor.MD5Util
import com.solrarix.mall.liquor.WXPay
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.CardBillEntity
import com.solrarix.mall.liquor.model.CardRechargeEntity
import com.solrarix.mall.liquor.model.CoinBillEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.model.UserCouponEntity
import com.solrarix.mall.liquor.model.WXPayEntity
import com.solrarix.mall.liquor.model.WalletBillEntity
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class WalletViewModel(context: Context) : BaseViewModel(context) {

    /**
     * 商家优惠券列表
     */
    var couponListData: LiveData<MultiPageEntity<UserCouponEntity>>? = null
        get() {
            // The LiveData is created on first read, so the ?. at each write below never skips.
            // Assigning null resets it, and the next read builds a fresh instance; the other
            // LiveData fields follow the same pattern.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 钱包充值
     */
    var walletRechargeData: LiveData<OrderPayModel>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 钱包交易记录
     */
    var walletBillData: LiveData<MultiPageEntity<WalletBillEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 赠金交易记录
     */
    var coinBillData: LiveData<MultiPageEntity<CoinBillEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 储值卡充值记录
     */
    var cardRechargeListData: LiveData<MultiPageEntity<CardRechargeEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 储值卡交易明细
     */
    var cardBillData: LiveData<MultiPageEntity<CardBillEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 储值卡充值
     */
    var cardRechargeDta: LiveData<OrderPayModel>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 支付宝支付
     */
    fun doAlipay(payInfo: String?) {
        // A null payInfo is passed on as an empty string rather than skipping the payment. Only
        // success reaches successData. Failure, whatever error_code is, and cancel only show a
        // toast and leave errorData untouched, and onDealing does nothing.
        AliPay(context, payInfo ?: "").doPay(object : AliPay.AlipayResultCallBack {
            override fun onDealing() {

            }

            override fun onError(error_code: Int) {
                UIUtils.showToast(context, "支付失败，请重试")
            }

            override fun onCancel() {
                UIUtils.showToast(context, "支付取消")
            }

            override fun onSuccess() {
                successData.value = "支付宝支付成功"
            }

        })
    }

    /**
     * 微信支付
     */
    fun doWXPay(wxPay: WXPayEntity?) {
        // Wraps the callback-based WeChat SDK in an Observable, so every outcome reaches one
        // HttpObserver as an HttpResult. The emitter is never completed.
        Observable.create<HttpResult<Any>> { e: ObservableEmitter<HttpResult<Any>> ->
            var payResult: HttpResult<Any>
            val mIwxapi: IWXAPI = WXAPIFactory.createWXAPI(context,
                "YOUR_WX_APP_ID",
                true)
            mIwxapi.registerApp("YOUR_WX_APP_ID")
            // Without the app installed, a "-1" result is emitted and the SDK pay call is never
            // reached.
            if (!mIwxapi.isWXAppInstalled) {
                payResult = HttpResult("微信未安装", "-1", null, false)
                e.onNext(payResult)
                return@create
            }
            val req = PayReq()
            // If WXPay.mWXPay is null, both calls are skipped and nothing is emitted, so neither
            // handler below runs.
            WXPay.mWXPay?.setWXPayInfo(wxPay, req, mIwxapi)
            WXPay.mWXPay?.doPay(object : WXPay.WXPayResultCallBack {
                // Codes emitted by the callbacks: "0" success, "-1" error, "-2" cancel, "-9"
                // return, "-4" denied. HttpObserver decides from the emitted result which of the
                // two handlers below runs.
                override fun onSuccess() {
                    payResult = HttpResult("支付成功", "0", null, false)
                    e.onNext(payResult)
                }

                override fun onError(error_code: Int) {
                    payResult = HttpResult("支付失败，请重试", "-1", null, false)
                    e.onNext(payResult)
                }

                override fun onCancel() {
                    payResult = HttpResult("支付取消", "-2", null, false)
                    e.onNext(payResult)

                }

                override fun onCallBack() {
                    payResult = HttpResult("支付返回", "-9", null, false)
                    e.onNext(payResult)
                }

                override fun onDenied() {
                    payResult = HttpResult("支付拒绝", "-4", null, false)
                    e.onNext(payResult)
                }

            })
        }.compose(RxSchedulers.io_main())
            .subscribeWith(object : HttpObserver<Any>() {
                // A fixed message is posted, and data is ignored.
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = "微信支付成功"
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }

            }).let {
                addSubscribe(it)
            }
    }

    /**
     * 获取商家所有优惠券列表
     *
     * @param pageNO 当前页
     * @param status 状态
     * @param storeId 商家id
     */
    fun getCouponList(status: Int, storeId: Int?, pageNO: Int) {
        // Example: status 1, storeId 5, pageNO 2 gives
        // "getCouponList?status=1&storeId=5&pageNO=2". A null storeId is formatted as "null".
        val key = String.format("getCouponList?status=%1\$s&storeId=%2\$s&pageNO=%3\$s",
            status,
            storeId,
            pageNO)
        // The TypeToken subclass keeps the full generic type, HttpResult of MultiPageEntity of
        // UserCouponEntity, which a plain class reference would lose to erasure.
        val type = CouponListTypeToken().type

        RxCache.load(key, type, HttpFactory.create()
            ?.getCouponList(status, storeId, pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<UserCouponEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(data: MultiPageEntity<UserCouponEntity>?, isCache: Boolean) {
                        // A null payload is routed to onHandleError, so couponListData only
                        // receives non-null pages.
                        if (data == null) {
                            onHandleError("data is empty")
                            return
                        }
                        // Copying isCache onto the page lets observers tell a cached page from a
                        // fresh one.
                        data.cache = isCache
                        couponListData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }).let {
                    addSubscribe(it)
                }
    }

    /**
     * 获取商家所有优惠券列表(自动选择)
     *
     * @param pageNO 当前页
     * @param status 状态
     * @param storeId 商家id
     * @param userCouponId 用户优惠券ID
     */
    fun getCouponList(status: Int, storeId: Int?, pageNO: Int, userCouponId: Int) {
        // This is the same key as the overload above, so both overloads share a cache key;
        // userCouponId is not part of it.
        val key = String.format("getCouponList?status=%1\$s&storeId=%2\$s&pageNO=%3\$s",
            status,
            storeId,
            pageNO)
        val type = CouponListSelectedTypeToken().type

        // doOnNext runs for every result RxCache.load emits, before the observer sees it. It marks
        // each coupon whose memberCouponId equals userCouponId, so 0 means no preselection, and
        // several matching coupons would all be marked.
        RxCache.load(key, type, HttpFactory.create()?.getCouponList(status, storeId, pageNO)).doOnNext {
            val couponList = it.data?.list
            if (couponList != null && userCouponId != 0) {
                couponList.forEach {
                    if (userCouponId == it.memberCouponId) {
                        it.isSelected = true
                    }
                }
            }
        }.subscribeWith(object : HttpObserver<MultiPageEntity<UserCouponEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<UserCouponEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                    return
                }
                data.cache = isCache
                couponListData?.value = data

            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }).let {
            addSubscribe(it)
        }
    }

    /**
     * 钱包充值
     */
    fun walletRecharge(money: String, payType: Int) {
        // The raw response is first mapped to an OrderPayEntity; a payload that is neither String
        // nor Map arrives here as null. If HttpFactory.create() returns null, the chain is skipped
        // and no request is made.
        HttpFactory.create()
            ?.walletRecharge(money, payType)
            ?.map(WalletRechargeResultMapper)
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object :
                HttpObserver<OrderPayEntity>() {
                override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                    // The payload is logged as JSON before the null check, so a null payload is
                    // logged too.
                    LogUtil.i("钱包充值支付信息>>>" + GsonUtil.getInstance().toJson(data))
                    if (data == null) {
                        onHandleError("data is empty")
                        return
                    }
                    // Wraps the pay data together with the payType that produced it.
                    walletRechargeData?.value = OrderPayModel(data, payType)
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            }).let {
                addSubscribe(it)
            }
    }

    /**
     * 获取钱包交易记录
     */
    fun getWalletBill(pageSize: Int, pageNO: Int) {
        // Only pageNO goes into the key, e.g. pageNO 3 gives "getWalletBill?pageNO=3". Calls that
        // differ only in pageSize therefore share a cache key.
        val key = String.format("getWalletBill?pageNO=%1\$s", pageNO)
        val type = WalletBillTypeToken().type

        RxCache.load(key, type, HttpFactory.create()
            ?.getWalletBill(pageSize, pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<WalletBillEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(data: MultiPageEntity<WalletBillEntity>?, isCache: Boolean) {
                        if (data == null) {
                            onHandleError("data is empty")
                            return
                        }
                        data.cache = isCache
                        walletBillData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }).let {
                    addSubscribe(it)
                }
    }

    /**
     * 获取钱包赠金记录
     */
    fun getCoinBill(pageSize: Int, pageNO: Int) {
        // The key works as in getWalletBill: pageNO 1 gives "getCoinBill?pageNO=1", and pageSize
        // is left out.
        val key = String.format("getCoinBill?pageNO=%1\$s", pageNO)
        val type = CoinBillTypeToken().type

        RxCache.load(key, type, HttpFactory.create()
            ?.getCoinBill(pageSize, pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<CoinBillEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(data: MultiPageEntity<CoinBillEntity>?, isCache: Boolean) {
                        if (data == null) {
                            onHandleError("data is empty")
                            return
                        }
                        data.cache = isCache
                        coinBillData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }).let {
                    addSubscribe(it)
                }
    }

    /**
     * 获取储值卡充值记录
     */
    fun getCardRechargeList(pageSize: Int, pageNO: Int) {
        // The key again holds only pageNO, e.g. "getCardRechargeList?pageNO=2".
        val key = String.format("getCardRechargeList?pageNO=%1\$s", pageNO)
        val type = CardRechargeListTypeToken().type

        RxCache.load(key, type, HttpFactory.create()
            ?.getCardRechargeList(pageSize, pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<CardRechargeEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(data: MultiPageEntity<CardRechargeEntity>?, isCache: Boolean) {
                        if (data == null) {
                            onHandleError("data is empty")
                            return
                        }
                        data.cache = isCache
                        cardRechargeListData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }).let {
                    addSubscribe(it)
                }
    }

    /**
     * 获取储值卡交易记录
     */
    fun getCardBill(pageSize: Int, pageNO: Int) {
        // pageSize is not in the key, e.g. pageNO 1 gives "getCardBill?pageNO=1".
        val key = String.format("getCardBill?pageNO=%1\$s", pageNO)
        val type = CardBillTypeToken().type

        RxCache.load(key, type, HttpFactory.create()
            ?.getCardBill(pageSize, pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<CardBillEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(data: MultiPageEntity<CardBillEntity>?, isCache: Boolean) {
                        if (data == null) {
                            onHandleError("data is empty")
                            return
                        }
                        data.cache = isCache
                        cardBillData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }).let {
                    addSubscribe(it)
                }
    }

    /**
     * 储值卡充值
     */
    fun cardRecharge(cardId: Int?, payType: Int) {
        // cardId may be null and is passed through as is. The response goes through
        // CardRechargeResultMapper, just as walletRecharge uses its own mapper.
        HttpFactory.create()
            ?.cardRecharge(cardId, payType)
            ?.map(CardRechargeResultMapper)
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                    LogUtil.i("储值卡充值支付信息>>>" + GsonUtil.getInstance().toJson(data))
                    if (data == null) {
                        onHandleError("data is empty")
                        return
                    }
                    // Results go to cardRechargeDta, not walletRechargeData, so card and wallet
                    // recharges are observed separately.
                    cardRechargeDta?.value = OrderPayModel(data, payType)
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            }).let {
                addSubscribe(it)
            }
    }

    /**
     * 储值卡号码充值
     */
    fun cardRechargeNumber(number: String) {
        // The card number is sent only as the uppercased result of MD5Util.string2MD5, never in
        // its raw form; toUpperCase uses the default locale.
        HttpFactory.create()
            ?.cardRechargeNumber(MD5Util.string2MD5(number).toUpperCase())
            ?.compose(RxSchedulers.io_main())?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    // Whatever payload the server returns, null included, is posted to successData
                    // without a check.
                    successData.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            }).let {
                addSubscribe(it)
            }
    }
}
