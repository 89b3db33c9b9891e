/*
 * A bottom-sheet dialog that asks for a refund reason. builder() finds the reason field, routes
 * the close and confirm clicks to onClick, and creates a screen-wide dialog pinned to the
 * bottom-left. On confirm the text is trimmed. A blank reason shows a toast and keeps the dialog
 * open; otherwise the reason goes to the listener and the dialog closes.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

/**
 * 订单退款弹窗
 */
class OrderRefundDialog(context: Context): CustomDialog(context), View.OnClickListener {

    private var listener: OrderRefundListener? = null
    private var etRefundReason: EditText? = null 

    override fun getLayoutId(): Int {
        return R.layout.dialog_order_refund
    }

    fun builder(): OrderRefundDialog {
        etRefundReason = view.findViewById(R.id.et_refund_reason)
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)
        // Same placement as the payment dialogs: screen-wide, wrap-content height, gravity
        // BOTTOM|START with zero x and y offsets.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        if (window != null) {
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
                // Trimming first makes whitespace-only input count as empty, so "   " shows the
                // toast and the dialog stays open.
                val reason = etRefundReason?.text.toString().trim()
                if (reason.isEmpty()) {
                    UIUtils.showToast(context, "请填写退货原因")
                } else {
                    // The reason passed on has no leading or trailing spaces. The dialog closes
                    // even if no listener was set.
                    listener?.onConfirmRefund(reason)
                    dismiss()
                }
            }
            else -> {
            }
        }
    }

    /**
     * 设置退款确认监听
     */
    fun setOrderRefundListener(listener: OrderRefundListener): OrderRefundDialog {
        this.listener = listener
        return this
    }

    /**
     * 退款确认回调接口
     */
    interface OrderRefundListener {
        /**
         * 确定退款
         */
        fun onConfirmRefund(reason: String)
    }
}
