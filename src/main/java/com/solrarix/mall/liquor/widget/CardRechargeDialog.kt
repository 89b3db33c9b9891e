/*
 * A bottom-sheet dialog lets the user pick one of three payment rows and reports the choice as a
 * number. builder() must run before show(): it binds the rows and buttons to the shared onClick,
 * selects the first row, and builds the dialog pinned to the bottom-left. Clicking a row moves the
 * selection and updates payType. Confirm passes payType to the listener and closes the dialog.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

class CardRechargeDialog(context: Context) : CustomDialog(context), View.OnClickListener {

    /**
     * Selected option code: 1, 2 or 3 for the alipay, wechat and card rows. It starts at 1 to
     * match the first row being selected in builder().
     */
    private var payType: Int = 1
    private var listener: CardRechargeListener? = null
    private var llPayAlipay: LinearLayout? = null
    private var llPayWechat: LinearLayout? = null
    private var llPayCard: LinearLayout? = null

    override fun getLayoutId(): Int = R.layout.dialog_card_recharge

    fun builder(): CardRechargeDialog {
        llPayAlipay = view.findViewById(R.id.ll_pay_alipay)
        llPayWechat = view.findViewById(R.id.ll_pay_wechat)
        llPayCard = view.findViewById(R.id.ll_pay_card)
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)
        llPayAlipay?.setOnClickListener(this)
        llPayWechat?.setOnClickListener(this)
        llPayCard?.setOnClickListener(this)
        llPayAlipay?.isSelected = true

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        // The width is the full screen width, so the sheet spans edge to edge.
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

    override fun onClick(v: View) {
        // Each row click deselects the other two rows, so only one row is selected at a time.
        when (v.id) {
            R.id.iv_dialog_close -> dismiss()
            R.id.tv_dialog_confirm -> {
                // If no listener is set, confirm just closes the dialog.
                listener?.onPayType(payType)
                dismiss()
            }
            R.id.ll_pay_alipay -> {
                llPayAlipay?.isSelected = true
                llPayWechat?.isSelected = false
                llPayCard?.isSelected = false
                payType = 1
            }
            R.id.ll_pay_wechat -> {
                llPayAlipay?.isSelected = false
                llPayWechat?.isSelected = true
                llPayCard?.isSelected = false
                payType = 2
            }
            R.id.ll_pay_card -> {
                llPayAlipay?.isSelected = false
                llPayWechat?.isSelected = false
                llPayCard?.isSelected = true
                payType = 3
            }
        }
    }

    fun setCardRechargeListener(listener: CardRechargeListener): CardRechargeDialog {
        this.listener = listener
        return this
    }

    interface CardRechargeListener {
        fun onPayType(type: Int)
    }

}
