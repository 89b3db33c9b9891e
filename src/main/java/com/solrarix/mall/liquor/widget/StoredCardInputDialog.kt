/*
 * A centred input dialog that collects a recharge-card secret and passes it to a listener. builder
 * must run first: it finds the text field, sends the close, cancel and confirm clicks to onClick,
 * and creates the window at 78% of screen width. The listener is read at click time, so it can be
 * set before or after builder.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

class StoredCardInputDialog(context: Context) : CustomDialog(context), View.OnClickListener {
    private var listener: CardPwdInputListener? = null
    private var etCardPwd: EditText? = null

    fun builder(): StoredCardInputDialog {
        etCardPwd = view.findViewById(R.id.et_card_pwd)
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)

        dialog = Dialog(context, R.style.InputDialogStyle)
        // Example: a screen 1080 pixels wide gives 842.4, which is truncated to 842.
        dialog.setContentView(
                view,
                ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.78f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel, R.id.iv_dialog_close -> dismiss()
            R.id.tv_dialog_confirm -> {
                // The text is trimmed, so input of only spaces counts as empty. The toast then
                // leaves the dialog open, and the listener is not called.
                val cardPwd = etCardPwd?.text.toString().trim()
                if (cardPwd.isEmpty()) {
                    UIUtils.showToast(context, "请输入充值卡卡密")
                    return
                }
                listener?.onCardPwdInput(cardPwd)
                // The dialog is dismissed only after a non-empty value has been handed over.
                dismiss()
            }
        }
    }

    fun setCardPwdInputListener(listener: CardPwdInputListener): StoredCardInputDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_stored_card_input
    }

    /**
     * 卡密输入监听
     */
    interface CardPwdInputListener {
        fun onCardPwdInput(input: String)
    }
}
