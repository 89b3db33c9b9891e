/*
 * Hosts one category of services. It takes the title from a LifeServiceEntity passed in the
 * arguments, and after the enter animation it attaches ServicePagerAdapter pages to a ViewPager
 * and TabLayout. A posted runnable uses reflection to shrink each tab to its label width with
 * equal side margins. Reselecting the first tab toggles a popup that lists three SPA types. The
 * popup is built lazily on first use and kept in mSelectPop, so later taps only show or dismiss
 * the same instance.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.CommonPopup
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.ServicePagerAdapter
import com.solrarix.mall.liquor.adapter.ServiceTypeAdapter
import com.solrarix.mall.liquor.model.LifeServiceEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import java.lang.reflect.Field

class ServiceHomeFragment : BaseFragment() {
    private var service: LifeServiceEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_home
    }

    companion object {
        /**
         * Key for the Parcelable LifeServiceEntity that viewCreate reads.
         */
        const val EXTRA_SERVICE_TYPE = "service_type"

        fun newInstance(args: Bundle): ServiceHomeFragment {
            val fragment = ServiceHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener { pop() })
        // arguments must be non-null, as newInstance ensures; a missing key yields null, and the
        // title below then receives null.
        service = arguments!!.getParcelable(EXTRA_SERVICE_TYPE)

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setTitle( service?.title)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Page fragments are nested through childFragmentManager; setupWithViewPager on the next
        // line then creates one tab per page.
        view!!.findViewById<ViewPager>(R.id.vp_service_home).adapter = ServicePagerAdapter(childFragmentManager)
        view!!.findViewById<TabLayout>(R.id.tab_service_home).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vp_service_home))

        // Posting waits for the pending layout so tab views usually have measured widths when
        // resized.
        view!!.findViewById<TabLayout>(R.id.tab_service_home).post(Runnable {
            //使用反射设置TabLayout 字体与指示器长度相等
            try {
                // Assumes the first child of the TabLayout is the LinearLayout strip with one view
                // per tab; otherwise the cast throws into the catch.
                val mTabStrip = view!!.findViewById<TabLayout>(R.id.tab_service_home).getChildAt(0) as LinearLayout
                var mTextView: Field

                for (i in 0 until mTabStrip.childCount) {
                    val tabView = mTabStrip.getChildAt(i)

                    //拿到tabView的mTextView属性
                    mTextView = tabView.javaClass.getDeclaredField("mTextView")

                    // mTextView is a private field of the tab view class, so access is opened
                    // before reading it.
                    mTextView.isAccessible = true

                    val mTextViewValue = mTextView.get(tabView) as TextView

                    tabView.setPadding(0, 0, 0, 0)

                    //测量mTextView的宽度
                    var width = mTextViewValue.width

                    // Example: an unlaid tab reports 0, so its label is measured without limits
                    // and that natural width becomes the tab width.
                    if (width == 0) {
                        mTextViewValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        width = mTextViewValue.measuredWidth
                    }

                    //设置tab左右间距
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    // AutoUtils scales 32 to the display width; adjacent tabs end up twice that
                    // apart.
                    val padding = AutoUtils.getDisplayWidthValue(32)
                    params.width = width
                    params.leftMargin = padding
                    params.rightMargin = padding
                    tabView.layoutParams = params

                    tabView.invalidate()
                }

            } catch (e: Exception) {
                // On failure the tabs keep their default sizing and the page still works.
                e.printStackTrace()
            }
        })

        view!!.findViewById<TabLayout>(R.id.tab_service_home)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    // Only reselecting tab 0 acts: if the popup is showing it is dismissed,
                    // otherwise it is shown, so repeated taps toggle it.
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        if (tab != null && tab.position == 0) {
                            if (mSelectPop != null && mSelectPop!!.isShowing) {
                                mSelectPop?.dismiss()
                            } else {
                                showSelectTypePop(view!!.findViewById<TabLayout>(R.id.tab_service_home))
                            }
                        }
                    }

                    // Plain selection changes need nothing beyond what setupWithViewPager already
                    // does.
                    override fun onTabSelected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                })
    }


    /**
     * Built by showSelectTypePop on first use and reused afterwards; null until tab 0 is first
     * reselected.
     */
    private var mSelectPop: CommonPopup? = null

    private fun showSelectTypePop(tabView: View) {
        // The content view, list and adapter are created only on the first call; later calls just
        // show the existing popup.
        if (mSelectPop == null) {
            val popView = UIUtils.getXmlView(context, R.layout.dialog_service_select_type)
            // Each chained setter returns the popup, so the result of the chain is what gets
            // stored.
            mSelectPop = CommonPopup(context)
                    .setContentView(popView)
                    .setAnimStyle(1)
                    .setPreferredDirection(1)

            val mRvType = popView.findViewById<RecyclerView>(R.id.rv_service_type)
            // The three type names are fixed, and the adapter shows one row per entry.
            val mData = ArrayList<String>()
            mData.add("中式SPA")
            mData.add("日式SPA")
            mData.add("泰式SPA")
            val mAdapter = ServiceTypeAdapter(context, mData, R.layout.recycler_item_service_type)
            mRvType.layoutManager = LinearLayoutManager(context)
            // Same divider as the other service lists: a RecycleViewDivider in line_color between
            // rows.
            mRvType.addItemDecoration(RecycleViewDivider(mActivity,
                    LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            mRvType.adapter = mAdapter
        }

        // mSelectPop is always set by this point; show receives mRootView and the tab layout
        // passed in by the caller.
        if (mSelectPop != null) {
            mSelectPop!!.show(mRootView, tabView)
        }
    }
}
