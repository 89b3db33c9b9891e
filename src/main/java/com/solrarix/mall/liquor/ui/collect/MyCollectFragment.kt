/*
 * Hosts the collection lists in a ViewPager linked to a TabLayout. It sets the pager up only after
 * the enter animation ends, then resizes the tab views once they are laid out. The resizing
 * reaches the tab's private text view through reflection.
 */
package com.solrarix.mall.liquor.ui.collect

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.ScreenUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CollectPagerAdapter
import kotlinx.android.synthetic.main.fragment_my_collect.*

class MyCollectFragment : BaseFragment() {

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The pager adapter and its child fragments are created here rather than in viewCreate.
        vp_my_collect.adapter = CollectPagerAdapter(childFragmentManager)
        tab_my_collect.setupWithViewPager(vp_my_collect)

        // Shrink each tab to its text width and center it within half of the screen width
        tab_my_collect.post {
            // If the tab strip is not a LinearLayout at index 0 or the field lookup fails, the
            // exception is caught and the tabs keep their default layout.
            try {
                val tabStrip = tab_my_collect.getChildAt(0) as LinearLayout
                val width = ScreenUtils.getScreenWidth(context)
                val count = tabStrip.childCount
                for (i in 0 until count) {
                    val tabView = tabStrip.getChildAt(i)
                    // The private "mTextView" field of each tab view is read through reflection.
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true
                    val mTextView = mTextViewField.get(tabView) as TextView
                    tabView.setPadding(0, 0, 0, 0)
                    var textWidth = mTextView.width
                    if (textWidth == 0) {
                        // A spec of 0 is UNSPECIFIED, so this measures the text at its natural
                        // width when it has not been laid out yet.
                        mTextView.measure(0, 0)
                        textWidth = mTextView.measuredWidth
                    }
                    val layoutParams = tabView.layoutParams as LinearLayout.LayoutParams
                    // For example, with a 1080 px screen and a 200 px text, the margin is (540 -
                    // 200) / 2 = 170 on each side, so the tab spans 540 px. A text wider than half
                    // the screen gives negative margins.
                    val margin = (width / 2 - textWidth) / 2
                    layoutParams.width = textWidth
                    layoutParams.leftMargin = margin
                    layoutParams.rightMargin = margin
                    tabView.layoutParams = layoutParams
                    tabView.invalidate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_collect
}
