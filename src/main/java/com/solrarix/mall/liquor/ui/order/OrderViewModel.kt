/*
 * Runs the order screens' server calls and payment flows and publishes their results through
 * lazily created LiveData holders. Each request method takes an Rx observable from
 * HttpFactory.create(), maps it where needed, applies RxSchedulers.io_main() and subscribes with
 * an HttpObserver. That observer writes success to one holder and failures to errorData, and the
 * subscription is handed to addSubscribe. The five mapped submission paths all publish to
 * orderPayData, while doAlipay and doWXPay take the payment string or WXPayEntity forms the
 * mappers produce. The two paged lists go through RxCache, keyed by their request arguments.
 */
package com.solrarix.mall.liquor.ui.order

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.AliPay
import com.solrarix.mall.liquor.WXPay
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderListEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.model.OrderSubmitEntity
import com.solrarix.mall.liquor.model.WXPayEntity
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 订单
 */
class OrderViewModel(context: Context) : BaseViewModel(context) {

    /**
     * Every holder here follows the same pattern. The getter creates the LiveData on first read,
     * so a read never returns null. Assigning null drops the current holder, and the next read
     * creates a new, empty one that observers of the old object never see.
     */
    var orderListData: LiveData<MultiPageEntity<OrderListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * Shared by every mapped submission method, so one observer sees the result of whichever order
     * type was submitted last. The payType inside the model tells which payment branch produced
     * it.
     */
    var orderPayData: LiveData<OrderPayModel>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * Receives the raw response data of orderRefund.
     */
    var orderRefundData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * Receives the raw response data of orderReceive.
     */
    var orderReceiveData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * Pages from getLikeGoodsList, each flagged as cached or fresh.
     */
    var goodsListData: LiveData<MultiPageEntity<GoodsListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * Holds the string the upload endpoint returns in uploadPhoto.
     */
    var uploadPhotoData: LiveData<String>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var defaultAddressData: LiveData<AddressListEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    fun getDefaultAddress() {
        class DefaultAddressObserver : HttpObserver<AddressListEntity>() {
            override fun onHandleSuccess(data: AddressListEntity?, isCache: Boolean) {
                // A null payload is dropped without touching errorData, unlike the paged lists,
                // which report a null payload as an error.
                if (data != null) {
                    defaultAddressData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }

        // The chain is null-safe throughout: if create() returns null, nothing is requested and
        // addSubscribe receives null.
        addSubscribe(HttpFactory.create()?.getDefaultAddress()?.compose(RxSchedulers.io_main())?.subscribeWith(DefaultAddressObserver()))
    }

    /**
     * 提交订单
     */
    fun addOrder(
        storeId: Int?,
        addressId: Int,
        goodsIds: IntArray?,
        buyNum: IntArray?,
        pickUpPhone: String?,
        deliveryTime: String?,
        orderType: Int,
        payType: Int,
        couponsId: Int?,
        orderNote: String?,
        payPwd: String?,
        isPicked: Int
    ) {
        // The mapper runs before the scheduler transform, so the observer receives an
        // OrderPayEntity. A Map payload with missing WeChat fields ends the stream with an error
        // instead of a success.
        addSubscribe(
            HttpFactory.create()?.addOrder(
                storeId,
                addressId,
                goodsIds,
                buyNum,
                pickUpPhone,
                deliveryTime,
                orderType,
                payType,
                couponsId,
                orderNote,
                payPwd,
                isPicked
            )?.map(AddOrderMapper)?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                    override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                        LogUtil.i("订单支付信息>>>${GsonUtil.getInstance().toJson(data)}")
                        // For payType 2 or 3 the payload is ignored and an OrderPayEntity with
                        // both fields null is published. For example, payType 2 with a String
                        // payload still yields the empty entity. Every other payType needs
                        // non-null data.
                        if (payType == 2 || payType == 3) {
                            orderPayData?.value = OrderPayModel(OrderPayEntity(null, null), payType = payType)
                        } else {
                            if (data == null) {
                                // Routes the null payload through the same error handler, so
                                // errorData receives "data is empty".
                                onHandleError("data is empty")
                            } else {
                                orderPayData?.value = OrderPayModel(data, payType = payType)
                            }
                        }
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        )
    }

    /**
     * 购物车提交订单
     */
    fun addOrderCar(order: OrderSubmitEntity) {
        // The whole order object is serialized with Gson and sent as one JSON body instead of as
        // separate parameters.
        addSubscribe(
            HttpFactory.create()?.addOrderCar(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtil.getInstance().toJson(order)
                )
            )?.map(AddOrderCarMapper)?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                    override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                        LogUtil.i("订单支付信息>>>${GsonUtil.getInstance().toJson(data)}")
                        // payType is read from the submitted order when the response arrives. The
                        // rule for 2 or 3 matches addOrder.
                        if (order.payType == 2 || order.payType == 3) {
                            orderPayData?.value =
                                OrderPayModel(OrderPayEntity(null, null), payType = order.payType)
                        } else {
                            if (data == null) {
                                onHandleError("data is empty")
                            } else {
                                orderPayData?.value = OrderPayModel(data, payType = order.payType)
                            }
                        }
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        )
    }

    /**
     * 限时购订单
     */
    fun addOrderSecKill(
        secKillId: Int?,
        storeId: Int?,
        addressId: Int,
        buyNum: IntArray?,
        pickUpPhone: String?,
        deliveryTime: String?,
        orderType: Int,
        payType: Int,
        orderNote: String?,
        payPwd: String?,
        isPicked: Int
    ) {
        // Same flow as addOrder but mapped by AddOrderSecKillMapper. payType 2 or 3 publishes an
        // empty entity, and other types need non-null data.
        addSubscribe(
            HttpFactory.create()?.addOrderSecKill(
                secKillId,
                storeId,
                addressId,
                buyNum,
                pickUpPhone,
                deliveryTime,
                orderType,
                payType,
                orderNote,
                payPwd,
                isPicked
            )?.map(AddOrderSecKillMapper)?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                    override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                        LogUtil.i("订单支付信息>>>${GsonUtil.getInstance().toJson(data)}")
                        if (payType == 2 || payType == 3) {
                            orderPayData?.value = OrderPayModel(OrderPayEntity(null, null), payType = payType)
                        } else {
                            if (data == null) {
                                onHandleError("data is empty")
                            } else {
                                orderPayData?.value = OrderPayModel(data, payType = payType)
                            }
                        }
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        )
    }

    /**
     * 拼团提交订单
     */
    fun addOrderGroupBuy(
        groupBuyId: Int?,
        storeId: Int?,
        addressId: Int,
        buyNum: IntArray?,
        pickUpPhone: String?,
        orderType: Int,
        payType: Int,
        orderNote: String?,
        payPwd: String?,
        isPicked: Int
    ) {
        // Same flow and payType rule as addOrder, mapped by AddOrderGroupBuyMapper. This request
        // carries no delivery time.
        addSubscribe(
            HttpFactory.create()?.addOrderGroupBuy(
                groupBuyId,
                storeId,
                addressId,
                buyNum,
                pickUpPhone,
                orderType,
                payType,
                orderNote,
                payPwd,
                isPicked
            )?.map(AddOrderGroupBuyMapper)?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                    override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                        LogUtil.i("订单支付信息>>>${GsonUtil.getInstance().toJson(data)}")
                        if (payType == 2 || payType == 3) {
                            orderPayData?.value = OrderPayModel(OrderPayEntity(null, null), payType = payType)
                        } else {
                            if (data == null) {
                                onHandleError("data is empty")
                            } else {
                                orderPayData?.value = OrderPayModel(data, payType = payType)
                            }
                        }
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        )
    }

    /**
     * 砍价订单
     */
    fun addOrderBargain(
        bargainMemberId: Int?,
        storeId: Int?,
        addressId: Int,
        buyNum: IntArray?,
        pickUpPhone: String?,
        deliveryTime: String?,
        orderType: Int,
        payType: Int,
        orderNote: String?,
        payPwd: String?,
        isPicked: Int
    ) {
        // Same flow and payType rule as addOrder, mapped by AddOrderBargainMapper.
        addSubscribe(
            HttpFactory.create()?.addOrderBargain(
                bargainMemberId,
                storeId,
                addressId,
                buyNum,
                pickUpPhone,
                deliveryTime,
                orderType,
                payType,
                orderNote,
                payPwd,
                isPicked
            )?.map(AddOrderBargainMapper)?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<OrderPayEntity>() {
                    override fun onHandleSuccess(data: OrderPayEntity?, isCache: Boolean) {
                        LogUtil.i("订单支付信息>>>${GsonUtil.getInstance().toJson(data)}")
                        if (payType == 2 || payType == 3) {
                            orderPayData?.value = OrderPayModel(OrderPayEntity(null, null), payType = payType)
                        } else {
                            if (data == null) {
                                onHandleError("data is empty")
                            } else {
                                orderPayData?.value = OrderPayModel(data, payType = payType)
                            }
                        }
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        )
    }

    /**
     * 云币提交订单
     */
    fun addOrderCoin(
        goodsId: Int?,
        addressId: Int,
        buyNum: Int?,
        payType: Int,
        orderNote: String?,
        payPwd: String?
    ) {
        // There is no mapper and no payType check here. Whatever data the server returns, null
        // included, goes straight to successData.
        addSubscribe(
            HttpFactory.create()?.addOrderCoin(
                goodsId,
                addressId,
                buyNum,
                payType,
                orderNote,
                payPwd
            )?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        )
    }

    fun getOrderList(pageNO: Int, orderType: Int?) {
        class OrderListObserver(
            private val pageNO: Int, private val key: String,
            isFirstPage: Boolean, cacheKey: String
        ) : HttpObserver<MultiPageEntity<OrderListEntity>>(isFirstPage, cacheKey) {

            override fun onHandleSuccess(data: MultiPageEntity<OrderListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    // Copies isCache onto the page so receivers of orderListData can tell a cached
                    // emission from a network one.
                    data.apply { this.cache = isCache }
                    orderListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }

        }

        // Example: pageNO 2 with orderType null gives "getOrderList?pageNO=2&orderType=null",
        // because %s prints null as the text null. Each page and filter combination therefore gets
        // its own cache entry.
        val key = String.format("getOrderList?pageNO=%1\$s&orderType=%2\$s", pageNO, orderType)
        // A TypeToken subclass is needed because a plain class literal cannot carry the nested
        // generic arguments that RxCache.load is given.
        val type1 = object : TypeToken<HttpResult<MultiPageEntity<OrderListEntity>>>() {}.type
        val observable = HttpFactory.create()?.getOrderList(pageNO, orderType)
        val cacheObservable = RxCache.load(key, type1, observable)
        // pageNO == 1 is passed as isFirstPage, and the key also serves as cacheKey. Unlike the
        // other requests, this chain is not passed through RxSchedulers.io_main() here.
        val subscribe = cacheObservable.subscribeWith(OrderListObserver(pageNO, key, pageNO == 1, key))
        addSubscribe(subscribe)
    }

    /**
     * 申请退款
     */
    fun orderRefund(orderId: String?, reason: String?) {
        class OrderRefundObserver : HttpObserver<Any>() {
            override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                orderRefundData?.value = data
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }

        }

        addSubscribe(HttpFactory.create()?.orderRefund(orderId, reason)?.compose(RxSchedulers.io_main())?.subscribeWith(OrderRefundObserver()))
    }

    /**
     * 确认收货
     */
    fun orderReceive(orderId: String?) {
        class OrderReceiveObserver : HttpObserver<Any>() {
            override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                orderReceiveData?.value = data
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }

        }

        addSubscribe(HttpFactory.create()?.orderReceive(orderId)?.compose(RxSchedulers.io_main())?.subscribeWith(OrderReceiveObserver()))
    }

    /**
     * 订单评价
     */
    fun orderComment(
        orderId: String?, storeId: Int?,
        goodsIds: String?, marks: String?,
        contents: String?, images: Array<String>
    ) {
        class OrderCommentObserver : HttpObserver<Any>() {
            override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                // Comment success goes to the shared successData, where it looks the same as other
                // success results such as the payment messages.
                successData.value = data
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }

        }

        addSubscribe(
            HttpFactory.create()?.orderComment(orderId, storeId, goodsIds, marks, contents, images)
                ?.compose(RxSchedulers.io_main())?.subscribeWith(OrderCommentObserver())
        )
    }

    /**
     * 猜你喜欢
     */
    fun getLikeGoodsList(pageNO: Int) {
        class LikeGoodsListObserver(
            private val pageNO: Int, private val key: String,
            isFirstPage: Boolean, cacheKey: String
        ) : HttpObserver<MultiPageEntity<GoodsListEntity>>(isFirstPage, cacheKey) {

            override fun onHandleSuccess(data: MultiPageEntity<GoodsListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.apply { this.cache = isCache }
                    goodsListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }

        }

        // The key varies only by page; for example, pageNO 3 gives "getLikeGoodsList?pageNO=3".
        val key = String.format("getLikeGoodsList?pageNO=%1\$s", pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsListEntity>>>() {}.type
        val observable = HttpFactory.create()?.getLikeGoodsList(pageNO)
        val cacheObservable = RxCache.load(key, type, observable)
        // Page 1 is flagged as the first page, and the key also serves as cacheKey.
        val subscribe = cacheObservable.subscribeWith(LikeGoodsListObserver(pageNO, key, pageNO == 1, key))
        addSubscribe(subscribe)
    }

    /**
     * 上传图片
     */
    fun uploadPhoto(file: File) {
        class UploadPhotoObserver : HttpObserver<String>() {
            override fun onHandleSuccess(data: String?, isCache: Boolean) {
                LogUtil.i("服务器返回图片地址>>>$data")
                uploadPhotoData?.value = data
            }

            override fun onHandleError(errInfo: String?) {
                // A null error text falls back to a fixed upload-failure message.
                errorData.value = errInfo?:"图片上传失败，请重试"
            }
        }

        LogUtil.i("文件大小: ${file.length()}")
        // Builds a form with a single part named file that carries the file's name and contents.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        //需要上传的文件
        builder.addFormDataPart(
            "file", file.name,
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        )
        // Only the list of parts is passed to uploadPhoto, not the built MultipartBody itself.
        val parts = builder.build().parts()
        addSubscribe(HttpFactory.create()?.uploadPhoto(parts)?.compose(RxSchedulers.io_main())?.subscribeWith(UploadPhotoObserver()))
    }

    /**
     * 支付宝支付
     */
    fun doAlipay(payInfo: String?) {
        // A null payInfo is replaced before AliPay is called. Only success reaches successData.
        // Failure and cancel show a toast and leave errorData untouched, and onDealing does
        // nothing.
        AliPay(context,payInfo?:"").doPay(object : AliPay.AlipayResultCallBack {
            override fun onSuccess() {
                successData.value = "支付宝支付成功"
            }

            override fun onDealing() {

            }

            override fun onError(error_code: Int) {
                UIUtils.showToast(context,"支付失败，请重试")
            }

            override fun onCancel() {
                UIUtils.showToast(context,"支付取消")
            }
        })
    }

    /**
     * 微信支付
     */
    fun doWXPay(wxPay: WXPayEntity?) {
        // The WeChat SDK call is wrapped in Observable.create so its outcome flows through the
        // same scheduler and HttpObserver as the network calls. Every outcome, failure included,
        // is emitted with onNext as an HttpResult carrying msg and code, and no path here calls
        // onComplete or onError.
        addSubscribe(Observable.create(ObservableOnSubscribe { e: ObservableEmitter<HttpResult<Any>> ->
            val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
            // The same app id string is used to create the API and to register it.
            wxApi.registerApp("YOUR_WX_APP_ID")
            //判断微信是否已安装
            if (!wxApi.isWXAppInstalled) {
                e.onNext(HttpResult<Any>("微信未安装", "-1", null, false))
                return@ObservableOnSubscribe
            }
            val request = PayReq()
            // If WXPay.mWXPay is null, both calls are skipped and nothing is emitted for this
            // subscription.
            WXPay.mWXPay?.setWXPayInfo(wxPay, request, wxApi)
            WXPay.mWXPay?.doPay(WXPayEmitterCallBack(e))
        }).compose(RxSchedulers.io_main()).subscribeWith(object : HttpObserver<Any>() {
            override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                successData.value = "微信支付成功"
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }
}
