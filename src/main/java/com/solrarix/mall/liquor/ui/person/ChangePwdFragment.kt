/*
 * Lets the user set a new password. The submit button checks that both fields are non-empty and
 * equal, then shows loading and calls changePassword with the new password. The view model's
 * successData closes loading, shows a success toast and pops the page. Its errorData closes
 * loading and toasts the message while the page stays open.
 */
package com.solrarix.mall.liquor.ui.person

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer

/**
 * 修改密码页面
 */
class ChangePwdFragment : MVVMFragment<PersonViewModel>() {
    override fun getLayoutId() = R.layout.fragment_change_pwd

    override fun createViewModel() = PersonViewModel(context!!)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener { pop() }
        view!!.findViewById<TextView>(R.id.btn_submit)
                .setOnClickListener {
                    val newPassword = view!!.findViewById<EditText>(R.id.et_new_password).text.toString().trim()
                    val confirmPassword = view!!.findViewById<EditText>(R.id.et_confirm_password).text.toString().trim()
                    // Checks run in order and only the first failing one is toasted; for example,
                    // an empty new password with a filled confirm field reports only "请输入新密码".
                    when {
                        newPassword.isEmpty() -> UIUtils.showToast(context, "请输入新密码")
                        confirmPassword.isEmpty() -> UIUtils.showToast(context, "请再次输入新密码")
                        newPassword != confirmPassword -> UIUtils.showToast(context, "两次密码输入不一致")
                        else -> {
                            mActivity.showLoading()
                            // Only the new password is sent; the confirm field exists solely for
                            // this local match check.
                            mViewModel?.changePassword(newPassword)
                        }
                    }
                }
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(`object`: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "修改成功")
                pop()
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(`object`: String?) {
                mActivity.dismissLoading()
                // Loading is dismissed before the message is shown, so the form can be
                // resubmitted.
                UIUtils.showToast(context, `object`)
            }
        })
    }
}
