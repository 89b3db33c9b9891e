/*
 * Shows a bottom-anchored sheet as wide as the screen, where the user picks one of two payment
 * rows and confirms. builder() must run before showing. It looks up the rows in the base class's
 * view, routes every click to onClick, preselects the first row and creates the Dialog. onClick
 * keeps payType and the rows' selected states in step. On confirm it hands payType to the listener
 * and dismisses.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

class WalletRechargeDialog(context: Context) : CustomDialog(context), OnClickListener {

    private var listener: WalletRechargeListener? = null
    /**
     * Holds 1 for the ll_pay_alipay row and 2 for the ll_pay_wechat row. The default of 1 matches
     * the preselection in builder().
     */
    private var payType: Int = 1
    private var llPayAlipay: LinearLayout? = null
    private var llPayWechat: LinearLayout? = null

    fun builder(): WalletRechargeDialog {

        llPayAlipay = view.findViewById(R.id.ll_pay_alipay)
        llPayWechat = view.findViewById(R.id.ll_pay_wechat)
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this as OnClickListener)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this as OnClickListener)
        llPayAlipay?.setOnClickListener(this as OnClickListener)
        llPayWechat?.setOnClickListener(this as OnClickListener)

        // Must agree with the payType default, or the highlighted row would differ from the value
        // sent on confirm.
        llPayAlipay?.isSelected = true

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(
            view, LayoutParams(
                ScreenUtils.getScreenWidth(context), LayoutParams.WRAP_CONTENT
            )
        )
        dialog.window?.apply {
            // Anchors the window to the bottom-left, and the zero x/y offsets keep it flush with
            // the screen edges.
            setGravity(Gravity.START or Gravity.BOTTOM)
            val lp = attributes
            lp.x = 0
            lp.y = 0
            attributes = lp
        }
        return this
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_dialog_close -> {
                dismiss()
            }
            R.id.ll_pay_alipay -> {
                // The two rows act as a radio pair, so selecting one clears the other.
                llPayAlipay?.isSelected = true
                llPayWechat?.isSelected = false
                payType = 1
            }
            R.id.ll_pay_wechat -> {
                llPayAlipay?.isSelected = false
                llPayWechat?.isSelected = true
                payType = 2
            }
            R.id.tv_dialog_confirm -> {
                // If no listener was set, confirm only dismisses.
                listener?.onPayType(payType)
                dismiss()
            }
        }
    }

    /**
     * Returns this so it can be chained with builder().
     */
    fun setWalletRechargeListener(listener: WalletRechargeListener): WalletRechargeDialog {
        this.listener = listener
        return this
    }

    interface WalletRechargeListener {

        fun onPayType(type: Int)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wallet_recharge
    }
}
