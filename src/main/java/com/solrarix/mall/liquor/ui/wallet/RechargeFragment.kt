/*
 * Collects a recharge amount and returns it to the calling fragment under the "money" key with
 * result code -1, then closes itself. A blank entry shows a toast instead and stays on the screen.
 * A text-change subscription stops the field from starting with a dot or a double zero.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import kotlinx.android.synthetic.main.fragment_recharge.*

class RechargeFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        btn_submit_next.setOnClickListener {
            // The input is trimmed, so spaces alone count as blank.
            val money = et_recharge_money.text.toString().trim()
            if (money.isEmpty()) {
                UIUtils.showToast(context, "请输入充值金额")
            } else {
                val bundle = Bundle()
                bundle.putString("money", money)
                setFragmentResult(-1, bundle)
                pop()
            }
        }

        // Typing "." becomes "0." with the cursor after the dot, and input starting with "00" is
        // cleared. Neither rewritten text matches either check, so the setText calls do not loop.
        RxTextView.textChanges(et_recharge_money).subscribe {
            val str = it.toString().trim()
            if (str.startsWith(".")) {
                et_recharge_money.setText("0.")
                et_recharge_money.setSelection(2)
            } else if (str.startsWith("00")) {
                et_recharge_money.setText("")
                et_recharge_money.setSelection(0)
            }
        }
    }
}
