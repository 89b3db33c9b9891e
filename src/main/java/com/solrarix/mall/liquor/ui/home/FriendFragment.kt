/*
 * Shows a tab row that drives a pager of friend pages. The pager and tab link are built in the
 * lazy-init callback rather than at view creation. A task posted afterwards uses reflection to
 * make each tab exactly as wide as its label, with fixed margins on both sides.
 */
package com.solrarix.mall.liquor.ui.home

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.AutoUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.FriendPagerAdapter
import kotlinx.android.synthetic.main.fragment_friend.*

/**
 * 好友列表
 */
class FriendFragment : BaseFragment() {

    companion object {
        fun newInstance(): FriendFragment {
            val args = Bundle()
            val fragment = FriendFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_friend

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Builds the pager and tab link here rather than in viewCreate, so the pages are created
        // only when this fragment is first initialised lazily.
        vp_friend.adapter = FriendPagerAdapter(childFragmentManager)
        tab_friend.setupWithViewPager(vp_friend)
        vp_friend.currentItem = 0
        // A limit of 4 keeps up to four pages on each side of the current page alive, so switching
        // tabs does not rebuild them.
        vp_friend.offscreenPageLimit = 4
        //改变TabLayout样式
        tab_friend.post {
            // Posted so it runs after the tabs are laid out. If the first child is not a
            // LinearLayout or mTextView is absent, the exception is printed and the tabs keep
            // their default look.
            try {
                val mTabStrip = tab_friend.getChildAt(0) as LinearLayout
                for (i in 0 until mTabStrip.childCount) {
                    val tabView = mTabStrip.getChildAt(i)
                    //拿到tabView的mTextView属性
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true
                    val mTextView = mTextViewField.get(tabView) as TextView
                    tabView.setPadding(0, 0, 0, 0)
                    //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    var width = mTextView.width
                    if (width == 0) {
                        // An unlaid-out TextView reports width 0, so measure(0, 0) uses
                        // unspecified specs to get the text's natural width.
                        mTextView.measure(0, 0)
                        width = mTextView.measuredWidth
                    }
                    //设置tab左右间隔
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    val px = AutoUtils.getDisplayWidthValue(48)
                    params.width = width
                    params.leftMargin = px
                    params.rightMargin = px
                    tabView.layoutParams = params
                    tabView.invalidate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
