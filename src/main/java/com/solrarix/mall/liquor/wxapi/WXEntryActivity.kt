package com.solrarix.mall.liquor.wxapi

import android.app.Activity
import android.os.Bundle
import com.renvafen.utils.UIUtils
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory

/**
 * WeChat returns here after a share (CommonShareDialog); the result is shown as the QQ share shows
 * its own (BaseUiListener), then the page closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        UIUtils.showToast(this, when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> "分享成功"
            BaseResp.ErrCode.ERR_USER_CANCEL -> "分享取消"
            else -> "分享失败，请重新分享"
        })
    }
}
