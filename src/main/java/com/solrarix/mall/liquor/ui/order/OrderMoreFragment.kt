/*
 * Shows a tabbed order page. The pager adapter and the tab binding are set up only after the entry
 * animation ends. A posted task then resizes every tab view from its measured title width and the
 * screen width. The back arrow pops the fragment.
 */
package com.solrarix.mall.liquor.ui.order

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.ScreenUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.OrderMorePagerAdapter

import kotlinx.android.synthetic.main.fragment_order_more.*

class OrderMoreFragment : BaseFragment() {

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener {
            pop()
        }

    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        vp_order_more.adapter = OrderMorePagerAdapter(childFragmentManager)

        tab_order_more.setupWithViewPager(vp_order_more)

        // This is posted so it runs after the tab strip has been laid out, when the tab views and
        // the back arrow's width are known. Any failure, such as the reflected field being
        // missing, is caught and only printed, which leaves the default tab sizes.
        tab_order_more.post {
            try {
                val mTabStrip = tab_order_more.getChildAt(0) as LinearLayout
                val screenWidth = ScreenUtils.getScreenWidth(context)

                for (i in 0 until mTabStrip.childCount) {
                    val tabView = mTabStrip.getChildAt(i)

                    // TabView 的文字控件是私有字段，只能通过反射读取
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true

                    val mTextView = mTextViewField.get(tabView) as TextView

                    tabView.setPadding(0, 0, 0, 0)

                    // 计算出每个标题的宽度。
                    var width = mTextView.width
                    if (width == 0) {
                        // A text view that is not yet laid out reports width 0, so it is measured
                        // with unspecified specs to get its natural text width.
                        mTextView.measure(0, 0)
                        width = mTextView.measuredWidth
                    }

                    // 设置tab左右间距。
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    // Each tab fills half of the width left beside the back arrow, with its text
                    // centered by equal margins. For a 1080 screen, a 120 arrow and 200 text,
                    // ((1080-120)/2-200)/2 gives 140, and 140+200+140 makes 480.
                    val margin = ((screenWidth - iv_title_back.width) / 2 - width) / 2
                    params.width = width
                    params.leftMargin = margin
                    params.rightMargin = margin
                    tabView.layoutParams = params

                    tabView.invalidate()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_more
    }

}
