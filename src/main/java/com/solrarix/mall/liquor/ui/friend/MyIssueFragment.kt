/*
 * Hosts a tab bar over a pager of issue lists, with a back button that pops this fragment. The
 * pager and tabs are set up only after the enter animation ends. A posted task then uses
 * reflection to size each tab to its label's text width and to give it equal side margins. The
 * "type" argument picks the page shown first.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.AutoUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.IssuePagerAdapter
import kotlinx.android.synthetic.main.fragment_my_issue.*

/**
 * 功能:我的发布页面
 */
class MyIssueFragment : BaseFragment() {

    // Read from the arguments in viewCreate. A value of 1 opens the first page and any other value
    // opens the second.
    private var type: Int = 0

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // The arguments bundle must be set, as newInstance does. A missing "type" key reads as 0,
        // which opens the second page.
        type = arguments!!.getInt("type")
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        vp_my_issue.adapter = IssuePagerAdapter(childFragmentManager)
        tab_my_issue.setupWithViewPager(vp_my_issue)
        // Posted so that it runs after the tabs are laid out. It then reads their real text
        // widths, usually without measuring again.
        tab_my_issue.post(object : Runnable{
            override fun run() {
                try {
                    // Expects the tab strip to be the tab bar's first child and each tab view to
                    // have a private field named mTextView. If either is missing, the exception is
                    // printed and the tabs keep their default layout.
                    val tabStrip = tab_my_issue.getChildAt(0) as LinearLayout
                    val childCount = tabStrip.childCount
                    for (i in 0 until childCount) {
                        val tabView = tabStrip.getChildAt(i)
                        //拿到tabView的mTextView属性
                        val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                        mTextViewField.isAccessible = true
                        val mTextView = mTextViewField.get(tabView) as TextView
                        tabView.setPadding(0, 0, 0, 0)
                        //测量mTextView的宽度，作为tab的宽度
                        var width = mTextView.width
                        if (width == 0) {
                            // A tab that has not been laid out yet reports width 0, so the label
                            // is measured with unspecified specs to get its natural width.
                            mTextView.measure(0, 0)
                            width = mTextView.measuredWidth
                        }
                        //设置tab左右间距
                        val params = tabView.layoutParams as LinearLayout.LayoutParams
                        // The same margin is set on both sides of every tab.
                        val tabMargin = AutoUtils.getDisplayWidthValue(48)
                        params.width = width
                        params.leftMargin = tabMargin
                        params.rightMargin = tabMargin
                        tabView.layoutParams = params
                        tabView.invalidate()
                    }
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }

        })
        // Set at once, before the posted tab resize runs.
        vp_my_issue.currentItem = if (type == 1) 0 else 1
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_issue
    }

    companion object {

        fun newInstance(args: Bundle): MyIssueFragment {
            val fragment = MyIssueFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
