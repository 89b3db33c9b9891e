/*
 * A centered dialog tells the user how much they cut from a price and lets them invite others to
 * cut more. builder() finds the amount text and the invite button and sizes the dialog. The
 * setters store the amount and share data, and show() fills in the amount. The invite click opens
 * a CommonShareDialog with the stored link and image.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

class GoodsBargainDialog(context: Context) : CustomDialog(context), View.OnClickListener {

    private var bargainMoney: Double = 0.0
    private var bargainShareUrl: String? = null
    private var sharePhotoUrl: String? = null
    private var tvBargainMoney: TextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_goods_bargain

    fun builder(): GoodsBargainDialog {
        tvBargainMoney = view.findViewById(R.id.tv_bargain_money)
        view.findViewById<TextView>(R.id.iv_bargain_invite).setOnClickListener(this)

        dialog = Dialog(context, R.style.AlertDialogStyle)
        // The width is 78% of the screen: for example, 1080 px gives 842.4, which toInt truncates
        // to 842.
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.78f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    fun setBargainMoney(bargainMoney: Double): GoodsBargainDialog {
        this.bargainMoney = bargainMoney
        return this
    }

    fun setBargainShareUrl(bargainShareUrl: String?): GoodsBargainDialog {
        this.bargainShareUrl = bargainShareUrl
        return this
    }

    fun setSharePhotoUrl(sharePhotoUrl: String?): GoodsBargainDialog {
        this.sharePhotoUrl = sharePhotoUrl
        return this
    }

    override fun show() {
        super.show()
        // The text is built in show(), so an amount set after builder() still appears. Double's
        // toString prints the value, so 12.5 shows as ￥12.5.
        val price = "你帮自己<br/>砍掉了<font color='#fd595e'>￥$bargainMoney</font>"
        tvBargainMoney?.text = Html.fromHtml(price)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_bargain_invite)
            CommonShareDialog(this.context)
                    .builder()
                    .setActionUrl(bargainShareUrl)
                    .setShareTitle("老王都帮我砍了，就差你一刀了")
                    .setSmallTitle("我正在参加同城酒窖官方活动，史上最低价等你来砍")
                    .setPhotoUrl(sharePhotoUrl)
                    .setCanceledOnTouchOutside(false)
                    .show()
    }
}
