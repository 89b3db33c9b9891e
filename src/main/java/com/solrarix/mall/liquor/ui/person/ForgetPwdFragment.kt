/*
 * Resets the login password using the phone number and an SMS code. Both the code button and the
 * submit button route through onClick. It checks the trimmed fields in order, stops at the first
 * failure with a toast, and otherwise shows loading and calls the view model. The observers in
 * dataObserver dismiss loading and update the UI. A successfully sent code starts a 60-second
 * countdown on the code button, whose subscription is passed to addSubscribe.
 */
package com.solrarix.mall.liquor.ui.person

import android.os.Bundle
import android.view.View
import com.renvafen.utils.UIUtils
import com.renvafen.utils.ValidateUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxSchedulers
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_forget_pwd.*
import java.util.concurrent.TimeUnit

class ForgetPwdFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_forget_pwd

    override fun createViewModel() = PersonViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener {
            pop()
        }

        tv_obtain_code.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    /**
     * Back is consumed here: the fragment pops itself and returns true.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_obtain_code -> {
                val userPhone = et_user_phone.text.toString().trim()
                if (userPhone.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的手机号码")
                } else if (!ValidateUtil.isMobile(userPhone)) {
                    UIUtils.showToast(context, "请输入正确的手机号码")
                } else {
                    mActivity.showLoading()
                    mViewModel?.sendSmsCode(userPhone)
                }
            }

            R.id.btn_submit -> {
                val userPhone = et_user_phone.text.toString().trim()
                val checkCode = et_check_code.text.toString().trim()
                val userPwd = et_user_password.text.toString().trim()
                val userPwd2 = et_confirm_password.text.toString().trim()
                if (userPhone.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的手机号码")
                } else if (checkCode.isEmpty()) {
                    UIUtils.showToast(context, "请输入短信验证码")
                } else if (userPwd.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的密码")
                } else if (userPwd2.isEmpty()) {
                    UIUtils.showToast(context, "请再次输入您的密码")
                } else if (userPwd != userPwd2) {
                    UIUtils.showToast(context, "两次密码输入不一致")
                } else {
                    mActivity.showLoading()
                    // Arguments go in the order phone, new password, then code.
                    mViewModel?.resetLoginPassword(userPhone, userPwd, checkCode)
                }
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.sendSmsCodeData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                // The button is disabled before the first tick, so another code can't be requested
                // while the countdown runs.
                tv_obtain_code.isEnabled = false
                // 60-second countdown before a new code can be requested
                val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(60)
                    .map { it + 1 }
                    .compose(RxSchedulers.computation_main())
                    .subscribe { increaseTime ->
                        if (increaseTime == 1L) {
                            // The selected state is set once, on the first tick, and held for the
                            // whole countdown.
                            tv_obtain_code.isSelected = true
                        }
                        // interval starts at zero and take(60) yields ticks 0..59, which map to
                        // 1..60. The label reads 59s at once, then 58s, and so on; tick 60 writes
                        // 0s and is then overwritten by the reset below.
                        tv_obtain_code.text = String.format("%1\$ss重新获取", 60 - increaseTime)
                        if (increaseTime == 60L) {
                            tv_obtain_code.isEnabled = true
                            tv_obtain_code.isSelected = false
                            tv_obtain_code.text = "获取验证码"
                        }
                    }
                // The countdown's disposable is handed to addSubscribe rather than kept in a
                // field.
                addSubscribe(disposable)
                mActivity.dismissLoading()
                UIUtils.showToast(context, "验证码已发送")
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, "密码重置成功")
                pop()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }
}
