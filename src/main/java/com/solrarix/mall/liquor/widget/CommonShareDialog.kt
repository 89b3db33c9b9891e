/*
 * A bottom-sheet dialog shares a link through QQ or WeChat. Callers chain builder(), then the
 * setters, then show(). builder() wires the three share rows and cancel to onClick and builds the
 * full-width dialog. The setters store the link, title, subtitle and image URL. On click, the
 * stored fields are packed into a QQ share Bundle or a WeChat webpage message. The WeChat paths
 * close the dialog before sending; the QQ path leaves it open.
 */
package com.solrarix.mall.liquor.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.BaseUiListener
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXMediaMessage
import com.tencent.mm.sdk.modelmsg.WXWebpageObject
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

class CommonShareDialog(context: Context) : CustomDialog(context), View.OnClickListener {

    private var actionUrl: String? = null
    private var shareTitle: String? = null
    private var smallTitle: String? = null
    private var photoUrl: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_common_share

    fun builder(): CommonShareDialog {
        view.findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_share_wechat).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_share_friend_circle).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.window?.apply {
            val lp = attributes
            setGravity(Gravity.START or Gravity.BOTTOM)
            lp.x = 0
            lp.y = 0
            attributes = lp
        }
        return this
    }

    /** 设置要分享的链接 */
    fun setActionUrl(actionUrl: String?): CommonShareDialog {
        this.actionUrl = actionUrl
        return this
    }

    /** 设置分享大标题 */
    fun setShareTitle(shareTitle: String?): CommonShareDialog {
        this.shareTitle = shareTitle
        return this
    }

    /** 设置分享小标题 */
    fun setSmallTitle(smallTitle: String?): CommonShareDialog {
        this.smallTitle = smallTitle
        return this
    }

    /** 设置分享图标地址 */
    fun setPhotoUrl(photoUrl: String?): CommonShareDialog {
        this.photoUrl = photoUrl
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_share_qq -> shareToQQ(actionUrl, photoUrl)
            R.id.ll_share_wechat -> {
                dismiss()
                // Scene 0 sends to a WeChat chat; the friend-circle row below sends scene 1.
                share2weixin(0, smallTitle, actionUrl)
            }
            R.id.ll_share_friend_circle -> {
                dismiss()
                share2weixin(1, smallTitle, actionUrl)
            }
            R.id.tv_dialog_cancel -> dismiss()
        }
    }

    // QQ 分享
    private fun shareToQQ(actionUrl: String?, photoUrl: String?) {
        val params = Bundle()
        // Title and summary come from the fields, while the link and image come from the method
        // arguments.
        params.putInt("req_type", 1)
        params.putString("title", shareTitle)
        params.putString("summary", smallTitle)
        params.putString("targetUrl", actionUrl)
        params.putString("imageUrl", photoUrl)
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        // The context must be an Activity, or this cast throws ClassCastException before anything
        // is sent.
        val activity = context as Activity
        // Share results go to a BaseUiListener built on the same context.
        mTencent?.shareToQQ(activity, params, BaseUiListener(context) as IUiListener)
    }

    // 微信分享
    private fun share2weixin(flag: Int, smallTitle: String?, actionUrl: String?) {
        // A new API object is created and registered on each share, using the application context.
        val api = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        // Without the WeChat app installed, nothing is sent and the user only sees a toast.
        if (!api.isWXAppInstalled) {
            UIUtils.showToast(context, "您还未安装微信客户端")
            return
        }
        val webPage = WXWebpageObject()
        LogUtil.i("要分享页面链接>>>$actionUrl")
        webPage.webpageUrl = actionUrl
        val msg = WXMediaMessage(webPage)
        msg.title = shareTitle
        msg.description = smallTitle
        // The thumbnail is always the launcher icon; photoUrl is not used for WeChat.
        val thumb = BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)
        msg.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = flag
        api.sendReq(req)
    }

}
