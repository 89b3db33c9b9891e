/*
 * Shows a service provider's detail screen with an avatar, a name, a horizontal list of marks, a
 * score and a sales count. Below these sits a tabbed ViewPager under a collapsing app bar, and the
 * whole screen is wrapped in a pull-to-refresh layout. viewCreate wires the back button, the
 * refresh listener and an app bar offset listener. The header and tabs are filled only once the
 * enter animation ends. appBarOffset is shared by the offset listener and the pager's scroll
 * listener, so refresh is allowed only while the app bar is fully expanded and the pager is not
 * being dragged.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GoodsCommentMarkAdapter
import com.solrarix.mall.liquor.adapter.ServiceInfoPagerAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.widget.FlingAppBarLayout

class ServiceInfoFragment: MVVMFragment<ServiceViewModel>(){
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded, negative while
     * collapsing. It is read later by the pager's scroll-state listener.
     */
    private var appBarOffset = 0
    override fun createViewModel(): ServiceViewModel {
        return ServiceViewModel(context!!)
    }
    companion object{
        fun newInstance(args: Bundle): ServiceInfoFragment {
            val fragment = ServiceInfoFragment()
            fragment.arguments = args
            return fragment
        }

    }
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener {
                    pop()
                }
        requireView().findViewById<SwipeRefreshLayout>(R.id.pr_layout).run {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {onPullRefresh() }
        }
        requireView().findViewById<FlingAppBarLayout>(R.id.appbar_layout)
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                    appBarOffset = verticalOffset
                    // Refresh is enabled only at offset 0, so a downward swipe over a collapsed
                    // app bar expands the bar instead of starting a refresh.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pr_layout).isEnabled = (verticalOffset >= 0)
                })

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_service_info
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        UIUtils.showCircleImage(context,
                requireView().findViewById<ImageView>(R.id.iv_user_avatar),
                "http://pic17.nipic.com/20111104/5489862_113657786000_2.jpg",
                R.drawable.list_item_place_photo)
        requireView().findViewById<TextView>(R.id.tv_user_name).text = "名称名称名称"
        // The mark list holds five CommonMarkEntity(true) items, laid out horizontally below.
        val mAdapter = GoodsCommentMarkAdapter(context!!,ArrayList<CommonMarkEntity>().apply {
            repeat(5){
                add(CommonMarkEntity(true))
            }
        }, R.layout.recycler_item_service_info_mark)
        requireView().findViewById<RecyclerView>(R.id.rv_service_mark).run {
            initLinearLayoutManager(this,RecyclerView.HORIZONTAL)
            adapter = mAdapter
        }
        requireView().findViewById<TextView>(R.id.tv_service_score).text = "4.9";
        requireView().findViewById<TextView>(R.id.tv_service_sales).text = "130单"

        requireView().findViewById<ViewPager>(R.id.vp_service_info).adapter = ServiceInfoPagerAdapter(childFragmentManager)
        requireView().findViewById<TabLayout>(R.id.tab_service_info).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_service_info))
        // Posting defers the loop until after a layout pass, so the tab views exist and usually
        // have real widths.
        requireView().findViewById<TabLayout>(R.id.tab_service_info).post {
            try {
                val mTabStrip = requireView().findViewById<TabLayout>(R.id.tab_service_info).getChildAt(0) as LinearLayout
                val width = ScreenUtils.getScreenWidth(context)
                val childCount: Int = mTabStrip.childCount
                for (i in 0 until childCount) {
                    val tabView = mTabStrip.getChildAt(i)
                    //通过反射拿到当前这个View
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true
                    val mTextView = mTextViewField[tabView] as TextView
                    tabView.setPadding(0, 0, 0, 0)
                    //因为我想要的效果是 字多宽线就多宽，所以测量mTextView的宽度
                    var mTextViewWidth = mTextView.width
                    // A width of 0 means the text is not laid out yet. measure(0, 0) uses
                    // UNSPECIFIED specs, so measuredWidth gives the text's natural width.
                    if (mTextViewWidth == 0) {
                        mTextView.measure(0, 0)
                        mTextViewWidth = mTextView.measuredWidth
                    }
                    //设置tab左右间距
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    //左右各减掉1/2的内容宽度
                    val leftRightMa = (width / 2 - mTextViewWidth) / 2
                    params.width = mTextViewWidth
                    params.leftMargin = leftRightMa
                    params.rightMargin = leftRightMa
                    tabView.layoutParams = params
                    tabView.invalidate()
                }
            } catch (e: Exception) {
                // Any failure ends the loop early, and tabs adjusted before it keep their new
                // layout.
                e.printStackTrace()
            }
        }
        requireView().findViewById<ViewPager>(R.id.vp_service_info).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // After a drag ends, refresh comes back only if the app bar is also fully
                // expanded. The same rule is applied by the offset listener.
                requireView().findViewById<SwipeRefreshLayout>(R.id.pr_layout).isEnabled = (state != ViewPager.SCROLL_STATE_DRAGGING && appBarOffset >= 0)
            }
        })
    }
    /**
     * Nothing is reloaded. The spinner is simply cleared 3000 ms after the pull.
     */
    override fun onPullRefresh() {
        super.onPullRefresh()
        requireView().findViewById<SwipeRefreshLayout>(R.id.pr_layout).run {
            postDelayed({
                isRefreshing = false
            },3000)
        }
    }
}
