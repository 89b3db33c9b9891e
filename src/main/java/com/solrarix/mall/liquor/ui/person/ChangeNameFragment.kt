/*
 * Lets the user edit their name. Once the enter animation ends, the field is filled with the
 * stored user name. The title bar's right action trims the input and rejects an empty value with a
 * toast. Otherwise it returns the name under key "user_name" with RESULT_OK as this fragment's
 * result and pops the page.
 */
package com.solrarix.mall.liquor.ui.person

import android.app.Activity
import android.os.Bundle
import android.widget.EditText

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil

/**
 * 修改用户名的页面
 */
class ChangeNameFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_change_name

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener { pop() }
        view!!.findViewById<AppTitleBar>(R.id.title_bar)
                .setRightTitleClickListener {
                    val name = view!!.findViewById<EditText>(R.id.et_name).text.toString().trim()
                    // Trimming makes whitespace-only input empty, so such input is refused here
                    // and never returned.
                    if (name.isEmpty()) {
                        UIUtils.showToast(context, "请输入您的昵称")
                    } else {
                        val bundle = Bundle()
                        bundle.putString("user_name", name)
                        setFragmentResult(Activity.RESULT_OK, bundle)
                        pop()
                    }
                }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Prefills the current user name and moves the cursor to the end of the text; for example,
        // a 5-character name puts the selection at index 5.
        view!!.findViewById<EditText>(R.id.et_name).setText(UserDataUtil.user.userName)
        view!!.findViewById<EditText>(R.id.et_name)
                .setSelection(view!!.findViewById<EditText>(R.id.et_name).text.length)
    }
}
