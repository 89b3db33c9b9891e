/*
 * Runs the first step of changing the payment password: the user enters a phone number, requests
 * an SMS code, then submits the phone and code to be checked. Button clicks in onClick show the
 * loading view and call sendSmsCode or checkSmsCode on UserPayViewModel. The three observers
 * registered in dataObserver handle the results and dismiss the loading view. A sent code starts a
 * 60-second countdown on the obtain-code button, a passed check moves on to PayPwdSetFragment, and
 * any error text is shown as a toast.
 */
package com.solrarix.mall.liquor.ui.pay

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renvafen.utils.UIUtils
import com.renvafen.utils.ValidateUtil
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxSchedulers
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * 更换支付密码
 * 步骤一、校验手机和验证码
 */
class PayPwdUpFragment : MVVMFragment<UserPayViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_pwd_up
    }

    override fun createViewModel(): UserPayViewModel? {
        return UserPayViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener { pop() })
        view.findViewById<TextView>(R.id.tv_obtain_code).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            // A code is only requested for a non-empty phone that passes ValidateUtil.isMobile;
            // either toast returns before the loading view is shown.
            R.id.tv_obtain_code -> {
                val strPhone = view.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                if (strPhone.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的手机号码")
                    return
                }

                if (!ValidateUtil.isMobile(strPhone)) {
                    UIUtils.showToast(context, "请输入正确的手机号码")
                    return
                }

                mActivity.showLoading()
                mViewModel?.sendSmsCode(strPhone)
            }
            // Submit only checks that both fields are non-empty, and the view model pairs them
            // with the id created by the most recent code request.
            R.id.btn_submit -> {
                val strPhone = view.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                val strCode = view.findViewById<EditText>(R.id.et_check_code).text.toString().trim()
                if (strPhone.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的手机号码")
                    return
                }

                if (strCode.isEmpty()) {
                    UIUtils.showToast(context, "请输入短信验证码")
                    return
                }

                mActivity.showLoading()
                mViewModel?.checkSmsCode(strPhone, strCode)
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.sendSmsCodeData, object: Observer<Any> {
            override fun onChange(data: Any?) {
                // Disabled before the countdown starts, so taps can't request another code until
                // the last tick enables it again.
                view.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = false
                // interval emits 0..59 once a second after take(60), and map shifts these to
                // 1..60, so the label counts from 59s down to 0s; for example, tick 1 shows
                // "59s重新获取" and marks the button selected.
                addSubscribe(Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(60)
                        .map(io.reactivex.functions.Function<Long, Long>{
                            time -> time + 1
                        })
                    .compose(RxSchedulers.computation_main())
                        .subscribe() {
                            increaseTime ->
                                if (increaseTime == 1L) {
                                    view.findViewById<TextView>(R.id.tv_obtain_code).isSelected = true
                                }

                                view.findViewById<TextView>(R.id.tv_obtain_code).text = String.format("%1\$ss重新获取", (60 - increaseTime))
                                // The last tick, 60, replaces the "0s" label with the original
                                // text and leaves the button enabled and unselected.
                                if (increaseTime == 60L) {
                                    view.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = true
                                    view.findViewById<TextView>(R.id.tv_obtain_code).isSelected = false
                                    view.findViewById<TextView>(R.id.tv_obtain_code).text = "获取验证码"
                                }
                        }
                )
                mActivity.dismissLoading()
                UIUtils.showToast(context, "验证码已发送")
            }
        })
        // successData receives checkSmsCode's success here, so a passed check replaces this step
        // with PayPwdSetFragment.
        registerObserver(mViewModel?.successData, object: Observer<Any>{
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                startWithPop(PayPwdSetFragment())
            }
        })
        // errorData receives failures from both requests, so the loading view shown in onClick is
        // dismissed on failure as well as on success.
        registerObserver(mViewModel?.errorData, object: Observer<String>{
            override fun onChange(data: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, data)
            }
        })
    }

}
