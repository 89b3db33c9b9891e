/*
 * Asks twice for a new six-digit payment password on an on-screen keypad and submits it when both
 * entries match. Each key click writes one digit into the box at mCurrentPosition, and the
 * text-change subscriptions on boxes one to five move that position forward. The sixth box's
 * subscription joins all six boxes, keeps the first round in payPwd1 and clears the boxes, then
 * compares the second round against it. A match calls changePayPassword, and dataObserver handles
 * the view model's successData and errorData by closing the loading dialog and then either popping
 * the page or showing the error.
 */
package com.solrarix.mall.liquor.ui.pay

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StringUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer

import kotlinx.android.synthetic.main.fragment_pay_pwd_set.*

class PayPwdSetFragment : MVVMFragment<UserPayViewModel>(), View.OnClickListener {

    override fun createViewModel(): UserPayViewModel {
        return UserPayViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        ll_key_1.setOnClickListener(this)
        ll_key_2.setOnClickListener(this)
        ll_key_3.setOnClickListener(this)
        ll_key_4.setOnClickListener(this)
        ll_key_5.setOnClickListener(this)
        ll_key_6.setOnClickListener(this)
        ll_key_7.setOnClickListener(this)
        ll_key_8.setOnClickListener(this)
        ll_key_9.setOnClickListener(this)
        tv_key_0.setOnClickListener(this)
        iv_key_delete.setOnClickListener(this)
    }

    private var payPwd1: String? = null
    private var payPwd2: String? = null
    // This is 1 while the first entry is typed and 2 for the confirming entry. It never goes back
    // to 1, so after a mismatch the next full entry is checked against the first one again.
    private var inputCount = 1
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // The array is filled only here, so keypad clicks before the entry animation ends hit null
        // slots and do nothing.
        editTexts[0] = et_pay_pwd1
        editTexts[1] = et_pay_pwd2
        editTexts[2] = et_pay_pwd3
        editTexts[3] = et_pay_pwd4
        editTexts[4] = et_pay_pwd5
        editTexts[5] = et_pay_pwd6

        RxTextView.textChanges(et_pay_pwd1).subscribe {
            // textChanges also emits the current empty text when subscribed, and clearing a box
            // emits empty text; this check ignores both, so only a typed digit moves the position.
            // Once box one is filled, the next digit goes to index 1.
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 1
            }
        }

        RxTextView.textChanges(et_pay_pwd2).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 2
            }
        }

        RxTextView.textChanges(et_pay_pwd3).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 3
            }
        }

        RxTextView.textChanges(et_pay_pwd4).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 4
            }
        }

        RxTextView.textChanges(et_pay_pwd5).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                mCurrentPosition = 5
            }
        }

        // 最后一位输入后：第一次记录密码，第二次校验两次输入是否一致
        RxTextView.textChanges(et_pay_pwd6).subscribe {
            if (StringUtil.isNotEmpty(it)) {
                if (inputCount == 2) {
                    val sb = StringBuilder()
                    editTexts.forEach {
                        // Each box holds one keypad digit, so joining them in array order gives
                        // the six-digit string; boxes holding 1 to 6 give "123456".
                        sb.append(it?.text.toString())
                    }
                    payPwd2 = sb.toString()
                    LogUtil.i("第二次输入支付密码>>>")

                    if (payPwd2 == payPwd1){
                        mActivity.showLoading()
                        // The loading dialog stays up until successData or errorData fires in
                        // dataObserver.
                        mViewModel?.changePayPassword(payPwd1?:"")
                    }else{
                        UIUtils.showToast(context,"两次输入密码不一致")
                        clearInputPayPassword()
                    }
                } else {
                    val sb = StringBuilder()
                    editTexts.forEach {
                        sb.append(it?.text.toString())
                    }
                    payPwd1 = sb.toString()
                    LogUtil.i("第一次输入支付密码>>>")

                    clearInputPayPassword()
                    tv_pay_pwd_tip.text = "请再次输入6位支付密码"
                    inputCount = 2
                }
            }
        }
    }

    private fun clearInputPayPassword() {
        et_pay_pwd1.text.clear()
        et_pay_pwd2.text.clear()
        et_pay_pwd3.text.clear()
        et_pay_pwd4.text.clear()
        et_pay_pwd5.text.clear()
        et_pay_pwd6.text.clear()
        // This resets the position so the next keypad digit goes into the first box again.
        mCurrentPosition = 0
    }

    private val editTexts: Array<EditText?> = arrayOfNulls<EditText>(6)
    // Index of the box that the next digit is written into, from 0 to 5.
    private var mCurrentPosition = 0

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_key_1 -> {
                editTexts[mCurrentPosition]?.setText("1")
            }
            R.id.ll_key_2 -> {
                editTexts[mCurrentPosition]?.setText("2")
            }
            R.id.ll_key_3 -> {
                editTexts[mCurrentPosition]?.setText("3")
            }
            R.id.ll_key_4 -> {
                editTexts[mCurrentPosition]?.setText("4")
            }
            R.id.ll_key_5 -> {
                editTexts[mCurrentPosition]?.setText("5")
            }
            R.id.ll_key_6 -> {
                editTexts[mCurrentPosition]?.setText("6")
            }
            R.id.ll_key_7 -> {
                editTexts[mCurrentPosition]?.setText("7")
            }
            R.id.ll_key_8 -> {
                editTexts[mCurrentPosition]?.setText("8")
            }
            R.id.ll_key_9 -> {
                editTexts[mCurrentPosition]?.setText("9")
            }
            R.id.tv_key_0 -> {
                editTexts[mCurrentPosition]?.setText("0")
            }
            R.id.iv_key_delete -> {
                // With the position at 0, no box is filled and there is nothing to delete.
                if (mCurrentPosition == 0) return
                // The last filled box sits one before the position: after three digits the
                // position is 3, so box index 2 is cleared and the position drops to 2.
                editTexts[mCurrentPosition - 1]?.text?.clear()
                mCurrentPosition -= 1
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.successData, Observer {
            mActivity.dismissLoading()
            SuccessToastUtil.showToast(context,"修改成功")
            pop()
        })

        registerObserver(mViewModel?.errorData, Observer {
            mActivity.dismissLoading()
            // it is the value posted to errorData, shown as a toast.
            UIUtils.showToast(context,it)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_pwd_set
    }

}
