/*
 * Submits the user's feedback text through PersonViewModel and reacts to its result streams.
 * Tapping the right title validates the trimmed text, shows the activity's loading indicator and
 * calls feedback. The observers registered in dataObserver then dismiss that indicator. On
 * successData they show a success toast and pop; on errorData they show the error message and stay
 * on the screen.
 */
package com.solrarix.mall.liquor.ui.person

import android.os.Bundle
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import kotlinx.android.synthetic.main.fragment_feedback.*

class FeedbackFragment: MVVMFragment<PersonViewModel>() {

    override fun getLayoutId() = R.layout.fragment_feedback

    override fun createViewModel() = PersonViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener {
            pop()
        }

        title_bar.setRightTitleClickListener {
            val content = et_feedback.text.toString().trim()
            // After trim, whitespace-only input counts as empty, so no request is made.
            if (content.isEmpty()) {
                UIUtils.showToast(context, "请输入反馈内容")
            } else {
                // The loading indicator stays up until one of the observers below dismisses it.
                mActivity.showLoading()
                mViewModel?.feedback(content)
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "提交成功\n感谢您的反馈")
                pop()
            }
        })
        // On failure the screen stays open with the typed text intact, so the user can resubmit.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }
}
