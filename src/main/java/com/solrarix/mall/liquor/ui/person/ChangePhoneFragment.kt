/*
 * Runs a two-step phone rebinding page. One panel, ll_bind_phone, shows the bound number; a
 * second, ll_set_phone, takes a new number and an SMS code. Tapping ll_to_bind swaps to the second
 * panel and shows the save title, and back from either the title bar or the system returns to the
 * first panel before leaving. Requesting a code validates the number, then sendSmsCodeData starts
 * a 60-second countdown on the button. Submitting calls changePhone, and loading is shown before
 * each view model call and dismissed by whichever of sendSmsCodeData, successData or errorData
 * fires.
 */
package com.solrarix.mall.liquor.ui.person

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.utils.UIUtils
import com.renvafen.utils.ValidateUtil
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxSchedulers

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * 修改手机号页面
 */
class ChangePhoneFragment : MVVMFragment<PersonViewModel>() {
    override fun getLayoutId() = R.layout.fragment_change_phone

    override fun createViewModel() = PersonViewModel(context!!)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener {
                    // This mirrors onBackPressedSupport: while the entry panel is visible, back
                    // only steps to the first panel and clears the right title instead of leaving.
                    if (view!!.findViewById<LinearLayout>(R.id.ll_set_phone).visibility == View.VISIBLE) {
                        view!!.findViewById<LinearLayout>(R.id.ll_bind_phone).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.ll_set_phone).visibility = View.GONE
                        view!!.findViewById<AppTitleBar>(R.id.title_bar).setRightTitle("")
                    } else {
                        pop()
                    }
                }
        view!!.findViewById<AppTitleBar>(R.id.title_bar)
                .setRightTitleClickListener {
                    val phone = view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                    val checkCode = view!!.findViewById<EditText>(R.id.et_check_code).text.toString().trim()
                    // Submit checks only that both fields are non-empty; the format and
                    // same-number checks run only when a code is requested.
                    if (phone.isEmpty()) {
                        UIUtils.showToast(context, "请输入新的手机号码")
                    } else if (checkCode.isEmpty()) {
                        UIUtils.showToast(context, "请输入验证码")
                    } else {
                        mActivity.showLoading()
                        mViewModel?.changePhone(phone, checkCode)
                    }
                }
        view!!.findViewById<LinearLayout>(R.id.ll_to_bind).setOnClickListener {
            view!!.findViewById<LinearLayout>(R.id.ll_bind_phone).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_set_phone).visibility = View.VISIBLE
            view!!.findViewById<AppTitleBar>(R.id.title_bar).setRightTitle(getString(R.string.btn_submit_save))
        }
        view!!.findViewById<TextView>(R.id.tv_obtain_code).setOnClickListener {
            val phone =  view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
            when {
                phone.isEmpty() -> UIUtils.showToast(context, "请输入新的手机号码")
                !ValidateUtil.isMobile(phone) -> UIUtils.showToast(context, "请输入正确的手机号码")
                // A number equal to the one already bound is refused before any SMS request is
                // made.
                phone == UserDataUtil.user.phone -> UIUtils.showToast(context, "该手机号码用户已绑定")
                else -> {
                    mActivity.showLoading()
                    mViewModel?.sendSmsCode(phone)
                }
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Shows the currently bound number in the first panel.
        view!!.findViewById<TextView>(R.id.tv_user_phone).text = UserDataUtil.user.phone
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes the back press, so the page stays open while stepping back from
        // the entry panel.
        return if (view!!.findViewById<LinearLayout>(R.id.ll_set_phone).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(R.id.ll_bind_phone).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_set_phone).visibility = View.GONE
            view!!.findViewById<AppTitleBar>(R.id.title_bar).setRightTitle("")
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.sendSmsCodeData, object : Observer<Any> {
            override fun onChange(`object`: Any?) {
                // The button stays disabled for the whole countdown, so a second code request
                // cannot start until it ends.
                view!!.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = false
                // 60 秒倒计时，结束后恢复获取验证码按钮
                val subscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(60)
                        .map { l -> l + 1 }
                        .compose(RxSchedulers.computation_main())
                        .subscribe { increaseTime ->
                            if (increaseTime == 1L) {
                                // Interval emits 0 at once, and the map turns it into 1, so the
                                // button is marked selected on the very first tick.
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).isSelected = true
                            }
                            // Shows the remaining seconds: tick 1 gives "59s重新获取" and tick 59
                            // gives "1s重新获取". Because take(60) makes tick 60 the last, that tick's
                            // "0s" text is immediately overwritten below.
                            view!!.findViewById<TextView>(R.id.tv_obtain_code).text = String.format("%1\$ss重新获取", 60 - increaseTime)
                            // On the final tick the button is re-enabled, deselected and given its
                            // original label back.
                            if (increaseTime == 60L) {
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = true
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).isSelected = false
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).text = "获取验证码"
                            }
                        }
                // The countdown subscription goes to addSubscribe. The code request has already
                // succeeded at this point, so loading is dismissed right after the countdown
                // starts.
                addSubscribe(subscribe)
                mActivity.dismissLoading()
                UIUtils.showToast(context, "验证码已发送")
            }
        })

        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(`object`: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "绑定成功")
                // On success the page closes straight after the toast without returning any
                // result.
                pop()
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(`object`: String?) {
                mActivity.dismissLoading()
                // The error text from the view model is shown as given, and the page stays open
                // for another try.
                UIUtils.showToast(context, `object`)
            }
        })
    }
}
