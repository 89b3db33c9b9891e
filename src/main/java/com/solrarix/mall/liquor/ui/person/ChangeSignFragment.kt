/*
 * Lets the user edit a signature. Once the enter animation ends, the field is filled with the
 * stored user's sign. The right title action hands the trimmed text back to the opening fragment
 * as a RESULT_OK bundle under "user_sign", then pops.
 */
package com.solrarix.mall.liquor.ui.person

import android.app.Activity
import android.os.Bundle
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import kotlinx.android.synthetic.main.fragment_change_sign.*

class ChangeSignFragment: BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_change_sign

    override fun viewCreate(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener {
            pop()
        }

        title_bar.setRightTitleClickListener {
            val userSign = et_user_sign.text.toString().trim()
            // A blank or whitespace-only entry is rejected with a toast, and no result is set.
            if (userSign.isEmpty()) {
                UIUtils.showToast(context, "请输入您的签名")
            } else {
                val resultBundle = Bundle()
                resultBundle.putString("user_sign", userSign)
                setFragmentResult(Activity.RESULT_OK, resultBundle)
                pop()
            }
        }
    }

    // The stored sign is prefilled only after the enter transition finishes, and the cursor is
    // placed after its last character.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val userVO = UserDataUtil.user
        et_user_sign.setText(userVO.sign)
        et_user_sign.setSelection(et_user_sign.text.length)
    }
}
