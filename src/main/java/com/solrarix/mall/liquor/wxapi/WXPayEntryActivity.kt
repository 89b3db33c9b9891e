/*
 * Hands each intent that reaches this activity, on create or as a new intent, to the WeChat API,
 * which calls onResp with the pay result. The error code goes to the shared WXPay instance if one
 * exists, and the activity finishes.
 */
package com.solrarix.mall.liquor.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.solrarix.mall.liquor.WXPay
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory

/**
 * WeChat delivers the pay result here; it goes to WXPay.onResp and the page closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means getIntent returns the latest delivery.
        setIntent(intent)
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // When no WXPay instance is set, the result is dropped, but the activity still finishes.
        WXPay.mWXPay?.onResp(resp.errCode)
        finish()
    }
}
