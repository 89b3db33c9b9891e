/*
 * Hosts every page of the app as fragments in fl_content and picks the first page from a JSON
 * query parameter named "data" on the launching link. getPageFromH5 turns that JSON into a goods
 * detail fragment, or returns null, in which case MainFragment becomes the root. onNewIntent
 * parses links that arrive while the activity is running in the same way and pushes the page onto
 * the stack. A lifecycle callback reloads MainFragment as the root when a fragment is destroyed,
 * the back stack is empty and no MainFragment is found.
 */
package com.solrarix.mall.liquor.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.hyphenate.easeui.controller.EaseUI
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StatusBarUtil
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.ui.main.MainFragment
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment

import org.json.JSONObject

/**
 * @Description 功能:App主界面
 */
class MainActivity : BaseActivity() {

    override fun initCreate(savedInstanceState: Bundle?) {
        AutoUtils.auto(this)
        StatusBarUtil.setTranslucentStatusBar(this)
        isUseDarkMode = StatusBarUtil.setStatusBarDarkMode(this, true)
        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragments and a second root would be stacked on top of them.
        if (null == savedInstanceState) {
            val fragment: BaseFragment? = getPageFromH5(intent.data?.getQueryParameter("data"))
            if (fragment == null) {
                loadRootFragment(R.id.fl_content, MainFragment.newInstance())
            } else {
                loadRootFragment(R.id.fl_content, fragment)
            }
        }
        // Passing false means only fragments added directly to this activity's manager report
        // here, not child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycle(), false)
        val token = MallUserSPUtil.getUtil()?.userToken
        // Only logs whether a token exists; a stored token is printed as *** rather than its
        // value.
        LogUtil.e("token>>>>" + if (token == null) "null" else "***")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onResume() {
        super.onResume()
        // 重置消息通知
        EaseUI.getInstance().notifier.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().reset()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val fragment: BaseFragment? = getPageFromH5(intent?.data?.getQueryParameter("data"))
        // A link without a usable page leaves the current stack unchanged.
        if (fragment != null) {
            start(fragment,2)
        }
    }

    /**
     * 获取商品详情的跳转path
     * @param h5Event
     * "{"page":1,"storeId":2,"commodityId":52} // 商品 page:== 1"
     */
    private fun getPageFromH5(h5Event: String?): BaseFragment? {
        // For {"page":1,"storeId":2,"commodityId":52} the bundle gets store_id=2 and goods_id=52.
        // Any other page value gives null. Malformed JSON or a missing key throws, is caught, and
        // also gives null.
        var fragment: BaseFragment? = null
        if (h5Event != null) {
            try {
                val obj = JSONObject(h5Event)
                val pageType = obj.getInt("page")
                if (pageType == 1) {
                    val storeId = obj.getInt("storeId")
                    val commodityId = obj.getInt("commodityId")
                    val bundle = Bundle()
                    bundle.putInt("store_id", storeId)
                    bundle.putInt("goods_id", commodityId)
                    fragment = GoodsDetailFragment.newInstance(bundle)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return fragment
    }

    private inner class FragmentLifecycle : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            val backStackEntryCount = supportFragmentManager.backStackEntryCount
            // Acts only once the back stack has emptied, so the screen is never left without a
            // root page.
            if (backStackEntryCount == 0 && f is BaseFragment) {
                val mainFragment: MainFragment? = f.findFragment(MainFragment::class.java)
                if (mainFragment == null) {
                    loadRootFragment(R.id.fl_content, MainFragment.newInstance())
                }
            }
        }
    }
}
