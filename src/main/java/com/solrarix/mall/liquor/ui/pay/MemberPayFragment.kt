/*
 * Shows a result page after a payment and takes its title and message from a "type" argument. Type
 * 1 shows a top-up success with the amount, type 2 a member message, and any other value a generic
 * payment success. Both title-bar buttons pop back.
 */
package com.solrarix.mall.liquor.ui.pay

import android.os.Bundle
import android.view.View

import com.renvafen.fragmentation.BaseFragment
import com.solrarix.mall.liquor.R

import kotlinx.android.synthetic.main.fragment_member_pay.*

class MemberPayFragment : BaseFragment() {
    private var type: Int = 1
    private var money: String? = null

    companion object {
        /**
         * Callers pass "type" as an Int and "money" as a String in this bundle. viewCreate reads
         * both through arguments!!, so the fragment must be created with arguments.
         */
        fun newInstance(args: Bundle): MemberPayFragment {
            val memberPayFragment = MemberPayFragment()
            memberPayFragment.arguments = args
            return memberPayFragment
        }
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        title_bar.setRightTitleClickListener(View.OnClickListener {
            pop()
        })
        // A missing "type" key reads as 0, which falls to the else branch rather than to the
        // field's starting value of 1.
        type = arguments!!.getInt("type")
        money = arguments!!.getString("money")
        title_bar.setTitle(when (type) {
            1 -> "充值成功"
            2 -> "CLUB会员"
            else -> "成功"
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        tv_success_title.text = when (type) {
            1 -> "充值成功"
            2 -> "CLUB会员"
            else -> "成功"
        }
        tv_success_summary.text = when (type) {
            // money fills the %1$s placeholder; if the key was absent it is null and is formatted
            // as the text "null".
            1 -> String.format("您已成功充值%1\$s元", money)
            2 -> "CLUB会员"
            else -> "恭喜您，支付成功"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_pay
    }

}
