/*
 * Hosts a tabbed pager of coupon lists and reshapes the tabs so each one is as wide as its label,
 * with fixed side margins. The pager adapter is attached only after the enter animation ends, and
 * then the tab layout is bound to it. The resizing is posted so that it runs after the tab views
 * exist.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.AutoUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CouponPagerAdapter
import kotlinx.android.synthetic.main.fragment_my_coupon.*

class MyCouponFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_coupon
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        vp_my_coupon.adapter = CouponPagerAdapter(childFragmentManager)
        tab_my_coupon.setupWithViewPager(vp_my_coupon)
        // Relies on the tab layout's first child being the strip of tab views and on each tab view
        // having a private mTextView field; if either fails, the exception is printed and the tabs
        // keep their default sizes.
        tab_my_coupon.post {
            try {
                val mTabStrip = tab_my_coupon.getChildAt(0) as LinearLayout
                val tabsCount = mTabStrip.childCount
                for (i in 0 until tabsCount) {
                    val tabView = mTabStrip.getChildAt(i)
                    //拿到tabView的mTextView属性
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true
                    val mTextView = mTextViewField.get(tabView) as TextView
                    // With the padding set to zero, the width set below equals the label width
                    // exactly.
                    tabView.setPadding(0, 0, 0, 0)
                    //测量mTextView的宽度
                    var width = mTextView.width
                    if (width == 0) {
                        // A label not yet laid out reports width 0, so it is measured with
                        // unspecified specs (0, 0) to get its natural width.
                        mTextView.measure(0, 0)
                        width = mTextView.measuredWidth
                    }
                    //设置tab宽度及左右间距
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    val margin = AutoUtils.getDisplayWidthValue(32)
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

}
