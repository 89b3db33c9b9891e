/*
 * Registration screen. It validates the phone, SMS code and password fields, then asks
 * PersonViewModel to send a code or to register, and it reacts to the view model's three data
 * streams. Each request goes through onClick, which shows the activity's loading indicator first;
 * the observers set up in dataObserver hide it again on success or on error. A successful code
 * send disables the code button and runs a 60-second countdown on it. A successful registration
 * opens the login screen with the phone passed along and pops this fragment.
 */
package com.solrarix.mall.liquor.ui.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.utils.UIUtils
import com.renvafen.utils.ValidateUtil
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.ui.LoginActivity
import com.solrarix.mall.liquor.ui.PrivacyPolicyActivity
import com.solrarix.mall.liquor.ui.UserPolicyActivity
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * 注册
 */
class RegisterFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    override fun createViewModel(): PersonViewModel = PersonViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_register

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        pop()
                    }
                })

        requireView().findViewById<TextView>(R.id.tv_obtain_code).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_agree_protocol).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_register).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.userPolicy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.privacyPolicy).setOnClickListener(this)
    }

    /**
     * Returning true marks back as handled after popping, so the host does not process it again.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The empty and format checks come first, so bad input starts no request and no
            // loading indicator.
            R.id.tv_obtain_code -> {

                val phone = requireView().findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                if (phone.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的手机号码")
                    return
                }
                if (!ValidateUtil.isMobile(phone)) {
                    UIUtils.showToast(context, "请输入正确的手机号码")
                    return
                }

                // The indicator stays up until sendSmsCodeData or errorData fires in dataObserver.
                mActivity.showLoading()
                getMViewModel()?.sendSmsCode(phone)
            }

            // Checks run in a fixed order and stop at the first failure, so exactly one toast
            // explains the problem. Agreement to the terms is checked last.
            R.id.btn_register -> {

                val phone = requireView().findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                val checkCode = requireView().findViewById<EditText>(R.id.et_check_code).text.toString().trim()
                val password = requireView().findViewById<EditText>(R.id.et_user_password).text.toString().trim()
                val conformPassword = requireView().findViewById<EditText>(R.id.et_confirm_password).text.toString().trim()
                if (phone.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的手机号码")
                    return
                }
                if (checkCode.isEmpty()) {
                    UIUtils.showToast(context, "请输入短信验证码")
                    return
                }
                if (password.isEmpty()) {
                    UIUtils.showToast(context, "请输入您的密码")
                    return
                }
                if (conformPassword.isEmpty()) {
                    UIUtils.showToast(context, "请再次输入您的密码")
                    return
                }

                // Both values were trimmed above, so surrounding spaces never count as a mismatch.
                if (password != conformPassword) {
                    UIUtils.showToast(context, "两次密码输入不一致")
                    return
                }

                // The agreement image's selected state serves as the checkbox value; the
                // iv_agree_protocol branch below toggles it.
                if (!requireView().findViewById<ImageView>(R.id.iv_agree_protocol).isSelected) {
                    UIUtils.showToast(context, "请勾选用户协议")
                    return
                }
                mActivity.showLoading()
                getMViewModel()?.register(phone, password, checkCode)
            }

            // Each tap flips the selected flag, and registration reads that flag as consent.
            R.id.iv_agree_protocol -> requireView().findViewById<ImageView>(R.id.iv_agree_protocol).isSelected = !requireView().findViewById<ImageView>(R.id.iv_agree_protocol).isSelected

            R.id.userPolicy -> {
                val intent = Intent(activity, UserPolicyActivity::class.java)
                startActivity(intent)
            }

            R.id.privacyPolicy -> {
                val intent = Intent(activity, PrivacyPolicyActivity::class.java)
                startActivity(intent)
            }

        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(getMViewModel()?.sendSmsCodeData, object : Observer<Any> {
            override fun onChange(o: Any?) {

                // Disabling the button for the countdown stops repeated taps from requesting
                // another code while it runs.
                requireView().findViewById<TextView>(R.id.tv_obtain_code).isEnabled = false

                // interval emits 0 to 59, once per second, starting at once. take(60) stops it,
                // and map shifts the values to 1 to 60, so the label counts 59s down to 0s. For
                // example, the third tick emits 2, which maps to 3 and shows 57s.
                val interval = Observable.interval(0, 1, TimeUnit.SECONDS).take(60)
                        .map { time -> time!! + 1 }
                        .compose(RxSchedulers.computation_main<Long>())
                        .subscribe { increaseTime ->
                            if (increaseTime == 1L) {
                                // On the first tick the button switches to its selected look for
                                // the rest of the countdown.
                                requireView().findViewById<TextView>(R.id.tv_obtain_code).isSelected = true
                            }
                            requireView().findViewById<TextView>(R.id.tv_obtain_code).text = String.format("%1\$ss重新获取", 60 - increaseTime)
                            // At the final value the 0s label is replaced at once: the button is
                            // enabled, unselected and given its default text again.
                            if (increaseTime == 60L) {
                                requireView().findViewById<TextView>(R.id.tv_obtain_code).isEnabled = true
                                requireView().findViewById<TextView>(R.id.tv_obtain_code).isSelected = false
                                requireView().findViewById<TextView>(R.id.tv_obtain_code).text = "获取验证码"
                            }
                        }
                addSubscribe(interval)

                mActivity.dismissLoading()
                UIUtils.showToast(context, "验证码已发送")
            }

        })

        registerObserver(getMViewModel()?.successData, object : Observer<Any> {
            override fun onChange(o: Any?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, "注册成功")
                // The phone is read from the field again when success arrives and handed to the
                // login screen as the user_account extra.
                val phone = requireView().findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                startActivity(Intent(context, LoginActivity::class.java).putExtra("user_account", phone))
                pop()
            }
        })

        // Errors arrive as a message string and are shown as-is. This observer covers both
        // requests, hiding whichever loading indicator is up.
        registerObserver(getMViewModel()?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, s)
            }
        })
    }


}
