/*
 * Drives one WeChat pay request through a single shared instance obtained from mWXPay. The caller
 * first passes the order entity, the PayReq and the IWXAPI to setWXPayInfo. Then doPay copies the
 * entity fields into the request and sends it. Later, the result code handed to onResp is routed
 * to the callback that doPay stored. Because the state lives on the shared instance, setWXPayInfo
 * must come before doPay and doPay before onResp.
 */
package com.solrarix.mall.liquor

import com.solrarix.mall.liquor.model.WXPayEntity
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPI

/**
 * Listen to the Weixin callback
 */
class WXPay private constructor() {

    /**
     * These fields persist between payments until setWXPayInfo or doPay overwrites them.
     */
    private var mApi: IWXAPI? = null
    private var mCallback: WXPayResultCallBack? = null
    private var mRequest: PayReq? = null
    private var mPayInfo: WXPayEntity? = null

    interface WXPayResultCallBack {
        /** pay success  */
        fun onSuccess()

        /** error  */
        fun onError(error_code: Int)

        /** cancel  */
        fun onCancel()

        /** permission denied  */
        fun onDenied()

        /** other   */
        fun onCallBack()
    }

    /**
     * 设置微信支付信息
     *
     * @param wxPayInfo wxPayInfo
     * @param request   request
     * @param api       api
     */
    fun setWXPayInfo(wxPayInfo: WXPayEntity?, request: PayReq, api: IWXAPI?) {
        mRequest = request
        mPayInfo = wxPayInfo
        mApi = api
    }

    /**
     * 执行微信客户端支付
     *
     * @param mCallback callback
     */
    fun doPay(mCallback: WXPayResultCallBack) {
        // The callback is stored before sending so that onResp can reach it when WeChat replies.
        this.mCallback = mCallback
        if (mRequest != null) {
            // When mPayInfo is null, every request field is set to null. When mRequest is null,
            // nothing is copied.
            mRequest!!.appId = if (mPayInfo == null) null else mPayInfo!!.appid
        }
        if (mRequest != null) {
            mRequest!!.partnerId = if (mPayInfo == null) null else mPayInfo!!.partnerid
        }
        if (mRequest != null) {
            mRequest!!.prepayId = if (mPayInfo == null) null else mPayInfo!!.prepayid
        }
        if (mRequest != null) {
            mRequest!!.packageValue = if (mPayInfo == null) null else mPayInfo!!.packageValue
        }
        if (mRequest != null) {
            mRequest!!.nonceStr = if (mPayInfo == null) null else mPayInfo!!.noncestr
        }
        if (mRequest != null) {
            mRequest!!.timeStamp = if (mPayInfo == null) null else mPayInfo!!.timestamp
        }
        if (mRequest != null) {
            mRequest!!.sign = if (mPayInfo == null) null else mPayInfo!!.sign
        }
        // Without an api nothing is sent, and the callback is never invoked.
        if (mApi != null) {
            mApi!!.sendReq(mRequest)
        }
    }

    /**
     * 微信回调
     * @param error_code
     */
    fun onResp(error_code: Int) {
        // A response arriving before any doPay call is dropped.
        if (mCallback == null) return
        // Each of the four named error codes maps to its own callback method; any other code goes
        // to onCallBack.
        when (error_code) {
            BaseResp.ErrCode.ERR_OK//支付成功后的反馈处理
            ->
                // 在这里进行自己的界面处理，如成功后的界面刷新、成功提示等。
                mCallback!!.onSuccess()
            BaseResp.ErrCode.ERR_USER_CANCEL ->
                //这里处理在点击取消按钮后返回客户端时的情况
                mCallback!!.onCancel()
            BaseResp.ErrCode.ERR_COMM ->
                //这里处理支付失败返回客户端时的情况
                mCallback!!.onError(error_code)
            BaseResp.ErrCode.ERR_AUTH_DENIED ->
                //这里处理在授权认证失败后返回客户端时的情况
                mCallback!!.onDenied()
            else -> mCallback!!.onCallBack()
        }

    }

    companion object {

        //=======================Single静态内置对象=============================================
        var mWXPay: WXPay? = null
            get() {
                // The instance is created on the first read, and the same one is returned
                // afterwards.
                if (field == null) {
                    field = WXPay()
                }
                return field
            }
    }
}
