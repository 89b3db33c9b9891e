/*
 * Turns each share callback into a toast for success, cancel or failure; a failure also logs the
 * error's code, message and detail, and a null error logs them as null.
 */
package com.solrarix.mall.liquor.base

import android.content.Context

import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class BaseUiListener(val context: Context) : IUiListener {
    override fun onComplete(o: Any?) {
        UIUtils.showToast(context, "分享成功")
    }

    override fun onCancel() {
        UIUtils.showToast(context, "分享取消")
    }

    override fun onError(e: UiError?) {
        UIUtils.showToast(context, "分享失败，请重新分享")
        LogUtil.e("onError: code:" + e?.errorCode + ", msg:"
                + e?.errorMessage + ", detail:" + e?.errorDetail)
    }
}
