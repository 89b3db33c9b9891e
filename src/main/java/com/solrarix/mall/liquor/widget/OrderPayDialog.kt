/*
 * A bottom-sheet dialog for choosing one of four payment methods, returned to a listener on
 * confirm. builder() has to run first. It finds the four option rows, routes their clicks and the
 * close and confirm clicks to onClick, preselects the second row and creates the dialog. onClick
 * keeps payType and the selected row in step. Confirm passes the current payType to the listener
 * given to setOrderPayListener and then dismisses.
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

/**
 * 订单中支付方式弹窗
 */
class OrderPayDialog(context: Context): CustomDialog(context), View.OnClickListener {
    
    /**
     * 支付类型：
     * 1-钱包余额支付，2-支付宝支付，3-微信支付，4-银行卡支付
     */
    private var payType = 2
    /**
     * Optional; if it was never set, confirm only dismisses the dialog.
     */
    private var listener: OrderPayListener? = null
    private var llPayWallet: LinearLayout? = null
    private var llPayAlipay: LinearLayout? = null
    private var llPayWechat: LinearLayout? = null
    private var llPayCard: LinearLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_order_pay
    }

    /**
     * Returns this so calls chain, e.g. OrderPayDialog(ctx).builder().setOrderPayListener(l).
     * dialog is only assigned here, so builder has to run before the dialog is used.
     */
    fun builder(): OrderPayDialog {
        llPayWallet = view.findViewById(R.id.ll_pay_wallet)
        llPayAlipay = view.findViewById(R.id.ll_pay_alipay)
        llPayWechat = view.findViewById(R.id.ll_pay_wechat)
        llPayCard = view.findViewById(R.id.ll_pay_card)
        
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)
        llPayWallet?.setOnClickListener(this)
        llPayAlipay?.setOnClickListener(this)
        llPayWechat?.setOnClickListener(this)
        llPayCard?.setOnClickListener(this)
        
        //默认选中支付宝支付
        llPayAlipay?.isSelected = true
        
        // A new Dialog is created on each builder call, with the layout's view as its content.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        // The width is the full screen width from ScreenUtils and the height wraps the content, so
        // the sheet spans the screen horizontally.
        dialog.setContentView(view, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        if (window != null) {
            // BOTTOM|START gravity with x and y set to zero places the window flush against the
            // bottom-left corner with no offset.
            window.setGravity(Gravity.BOTTOM or Gravity.START)
            val layoutParams = window.attributes
            layoutParams.x = 0 //设置对话框的x坐标
            layoutParams.y = 0 //设置对话框的y坐标
            window.attributes = layoutParams
        }
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_close -> {//关闭弹窗
                dismiss()
            }
            R.id.tv_dialog_confirm -> {//确认
                // Reports the option selected at confirm time. With no option clicked this is 2,
                // which matches the row preselected in builder.
                listener?.onPayType(payType)
                dismiss()
            }
            R.id.ll_pay_wallet -> {//钱包余额支付
                // Each option branch selects its own row and clears the other three, so the
                // selectors show one choice and payType matches it. A new option would need a line
                // in every branch.
                llPayWallet?.isSelected = true
                llPayAlipay?.isSelected = false
                llPayWechat?.isSelected = false
                llPayCard?.isSelected = false
                payType = 1
            }
            R.id.ll_pay_alipay -> {//支付宝支付
                llPayWallet?.isSelected = false
                llPayAlipay?.isSelected = true
                llPayWechat?.isSelected = false
                llPayCard?.isSelected = false
                payType = 2
            }
            R.id.ll_pay_wechat -> {//微信支付
                llPayWallet?.isSelected = false
                llPayAlipay?.isSelected = false
                llPayWechat?.isSelected = true
                llPayCard?.isSelected = false
                payType = 3
            }
            R.id.ll_pay_card -> {//银行卡支付
                llPayWallet?.isSelected = false
                llPayAlipay?.isSelected = false
                llPayWechat?.isSelected = false
                llPayCard?.isSelected = true
                payType = 4
            }
            else -> {
            }
        }
    }

    /**
     * 设置支付方式选择监听
     */
    fun setOrderPayListener(listener: OrderPayListener): OrderPayDialog {
        this.listener = listener
        return this
    }

    /**
     * 支付方式确认回调接口
     */
    interface OrderPayListener {
        /**
         * 获取支付类型
         * @param type 支付类型
         */
        fun onPayType(type: Int)
    }
}
