/*
 * Settings screen for security. The title bar's left area pops this fragment. Two rows push the
 * login-password and payment-password change screens onto the same fragment stack, so popping
 * those screens returns here.
 */
package com.solrarix.mall.liquor.ui.person

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.ui.pay.PayPwdUpFragment
import kotlinx.android.synthetic.main.fragment_sec_setting.*

class SecSettingFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_sec_setting
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        ll_set_password.setOnClickListener{start(ChangePwdFragment())}
        ll_pay_password.setOnClickListener{start(PayPwdUpFragment())}
    }
}
