/*
 * Shows a title bar above a tab strip bound to a ViewPager whose pages come from
 * ServiceAboutPagerAdapter. viewCreate only sets the status bar colour and back navigation. The
 * pager and tabs are attached in onEnterAnimationEnd, after the enter transition finishes. A
 * posted runnable then reaches into each tab view by reflection, shrinks it to its label width and
 * adds equal side margins, so the indicator spans the same width as the text.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.AutoUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.ServiceAboutPagerAdapter
import java.lang.reflect.Field

class ServiceAroundFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_service_around
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // Tapping the left area of the title bar pops this fragment off the stack.
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener { pop() })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // childFragmentManager nests the page fragments under this fragment instead of the
        // activity.
        view!!.findViewById<ViewPager>(R.id.vp_service_about).adapter = ServiceAboutPagerAdapter(childFragmentManager)
        // setupWithViewPager creates one tab per adapter page, so the tab views exist before the
        // posted runnable below walks them.
        view!!.findViewById<TabLayout>(R.id.tab_service_about).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vp_service_about))

        // Posting defers the resizing until after the pending layout pass, when tabs usually have
        // real widths.
        view!!.findViewById<TabLayout>(R.id.tab_service_about).post(Runnable {
            //使用反射设置TabLayout 字体与指示器长度相等
            try {
                // Relies on the TabLayout's first child being the LinearLayout that holds one view
                // per tab; any other structure makes the cast throw into the catch below.
                val mTabStrip = view!!.findViewById<TabLayout>(R.id.tab_service_about).getChildAt(0) as LinearLayout
                var mTextView: Field

                for (i in 0 until mTabStrip.childCount) {
                    val tabView = mTabStrip.getChildAt(i)

                    //拿到tabView的mTextView属性
                    mTextView = tabView.javaClass.getDeclaredField("mTextView")

                    // The field is private to the tab view class, so access must be opened before
                    // reading it.
                    mTextView.isAccessible = true

                    val mTextViewValue = mTextView.get(tabView) as TextView

                    tabView.setPadding(0, 0, 0, 0)

                    //测量mTextView的宽度
                    var width = mTextViewValue.width

                    // Example: a tab not yet laid out reports width 0, so its label is measured
                    // with no limit and that natural width is used instead.
                    if (width == 0) {
                        mTextViewValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        width = mTextViewValue.measuredWidth
                    }

                    //设置tab左右间距
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    // AutoUtils scales 32 to the display width; neighbouring tabs end up two such
                    // margins apart.
                    val padding = AutoUtils.getDisplayWidthValue(32)
                    params.width = width
                    params.leftMargin = padding
                    params.rightMargin = padding
                    tabView.layoutParams = params

                    tabView.invalidate()
                }

            } catch (e: Exception) {
                // A missing field or a failed cast leaves every tab at its default size instead of
                // crashing.
                e.printStackTrace()
            }
        })

    }
}
