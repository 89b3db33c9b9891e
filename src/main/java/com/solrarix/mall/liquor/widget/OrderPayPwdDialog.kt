/*
 * A bottom-sheet dialog that collects a six-digit payment password from an on-screen keypad.
 * builder() finds six single-digit EditTexts, routes the ten digit keys, close and delete to
 * onClick, and creates the bottom-anchored dialog. show() then subscribes to each box's text
 * changes. A digit key writes into the box at mCurrentPosition, and that box's observer moves the
 * position forward, so the cursor only advances through the observers. When the sixth box becomes
 * non-empty, the six texts are joined, passed to the listener, and the dialog is dismissed.
 */
package com.solrarix.mall.liquor.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StringUtil
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

/**
 * 订单中输入支付密码弹窗
 */
class OrderPayPwdDialog(context: Context): CustomDialog(context), View.OnClickListener {

    private var etPayPwd1: EditText? = null
    private var etPayPwd2: EditText? = null
    private var etPayPwd3: EditText? = null
    private var etPayPwd4: EditText? = null
    private var etPayPwd5: EditText? = null
    private var etPayPwd6: EditText? = null
    
    /**
     * Holds the six boxes in order so mCurrentPosition can index them. It is filled in
     * setListener, so every slot is null until show() runs.
     */
    private val editTexts: Array<EditText?> = arrayOfNulls(6)
    private var listener: OnInputDoneListener? = null
    /**
     * The index of the next box to fill, from 0 to 5. After the n-th box is filled it becomes n:
     * after keys 3 and 7 it is 2, and the next key writes into the third box.
     */
    private var mCurrentPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_order_pay_input_pwd
    }

    fun builder(): OrderPayPwdDialog {
        etPayPwd1 = view.findViewById(R.id.et_pay_pwd_1)
        etPayPwd2 = view.findViewById(R.id.et_pay_pwd_2)
        etPayPwd3 = view.findViewById(R.id.et_pay_pwd_3)
        etPayPwd4 = view.findViewById(R.id.et_pay_pwd_4)
        etPayPwd5 = view.findViewById(R.id.et_pay_pwd_5)
        etPayPwd6 = view.findViewById(R.id.et_pay_pwd_6)

        view.findViewById<LinearLayout>(R.id.ll_pay_num_1).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_2).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_3).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_4).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_5).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_6).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_7).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_8).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pay_num_9).setOnClickListener(this)
        // The zero key is a TextView, unlike the LinearLayout rows for 1 to 9; onClick only looks
        // at its id.
        view.findViewById<TextView>(R.id.ll_pay_num_0).setOnClickListener(this)
        
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_digital_del).setOnClickListener(this)
        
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

    /**
     * super.show() runs first, then the text observers are attached; setListener runs on every
     * call to show.
     */
    override fun show() {
        super.show()
        setListener()
    }

    @SuppressLint("CheckResult")
    private fun setListener() {

        // The array is filled here rather than in builder, so a key pressed before show finds a
        // null slot and ?. turns the key into a no-op.
        editTexts[0] = etPayPwd1
        editTexts[1] = etPayPwd2
        editTexts[2] = etPayPwd3
        editTexts[3] = etPayPwd4
        editTexts[4] = etPayPwd5
        editTexts[5] = etPayPwd6

        // RxTextView.textChanges emits the current text on subscribe, then each change. The elvis
        // fallback observes a detached TextView if the box was not found, and that view never
        // receives user input.
        RxTextView.textChanges(etPayPwd1 ?: TextView(context)).subscribe {
            // Only non-empty text advances the position. Clearing a box from the delete key leaves
            // mCurrentPosition as onClick set it.
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 1
            }
        }
        RxTextView.textChanges(etPayPwd2 ?: TextView(context)).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 2
            }
        }
        RxTextView.textChanges(etPayPwd3 ?: TextView(context)).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 3
            }
        }
        RxTextView.textChanges(etPayPwd4 ?: TextView(context)).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 4
            }
        }
        RxTextView.textChanges(etPayPwd5 ?: TextView(context)).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 5
            }
        }
        // The sixth box ends entry instead of advancing. It concatenates the boxes in array order,
        // so keys 1,2,3,4,5,6 give "123456", and then reports the result.
        RxTextView.textChanges(etPayPwd6 ?: TextView(context)).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                val strBuilder = StringBuilder()
                editTexts.forEach {
                    strBuilder.append(it?.text.toString())
                }
                val passWord = strBuilder.toString()
                listener?.payPassword(passWord)
                dismiss()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_close -> {//关闭弹窗
                dismiss()
            }
            R.id.iv_digital_del -> {//删除
                // At position 0 nothing is deleted. Otherwise it clears the last filled box and
                // steps back: from 4 it clears the fourth box, and the next key refills that box.
                if (mCurrentPosition != 0) {
                    editTexts[mCurrentPosition - 1]?.text?.clear()
                    mCurrentPosition--
                }
            }
            R.id.ll_pay_num_1 -> {//1
                // setText on the current box fires that box's observer, which sets
                // mCurrentPosition one ahead before the next key press.
                editTexts[mCurrentPosition]?.setText("1")
            }
            R.id.ll_pay_num_2 -> {//2
                editTexts[mCurrentPosition]?.setText("2")
            }
            R.id.ll_pay_num_3 -> {//3
                editTexts[mCurrentPosition]?.setText("3")
            }
            R.id.ll_pay_num_4 -> {//4
                editTexts[mCurrentPosition]?.setText("4")
            }
            R.id.ll_pay_num_5 -> {//5
                editTexts[mCurrentPosition]?.setText("5")
            }
            R.id.ll_pay_num_6 -> {//6
                editTexts[mCurrentPosition]?.setText("6")
            }
            R.id.ll_pay_num_7 -> {//7
                editTexts[mCurrentPosition]?.setText("7")
            }
            R.id.ll_pay_num_8 -> {//8
                editTexts[mCurrentPosition]?.setText("8")
            }
            R.id.ll_pay_num_9 -> {//9
                editTexts[mCurrentPosition]?.setText("9")
            }
            R.id.ll_pay_num_0 -> {//0
                editTexts[mCurrentPosition]?.setText("0")
            }
            else -> {
            }
        }
    }

    /**
     * 设置输入回调
     */
    fun setOnInputDoneListener(listener: OnInputDoneListener): OrderPayPwdDialog {
        this.listener = listener
        return this
    }

    /**
     * 密码输入完成回调接口
     */
    interface OnInputDoneListener {
        /**
         * 支付密码
         * @param password 支付密码
         */
        fun payPassword(password: String)
    }
}
