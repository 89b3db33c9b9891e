/*
 * Hosts the five bottom tabs as child fragments in fl_main_tab_content, switching them by show and
 * hide so each stays alive, and starts every page posted as StartBrotherEvent on RxBus. On a fresh
 * start it creates and loads all five with home first; after recreation it finds the restored
 * children by tag, and the first one not hidden becomes current. It also fetches the app config on
 * each view creation and reacts to the start_order_page and user_logout bus strings.
 */
package com.solrarix.mall.liquor.ui.main

import android.content.Context
import android.os.Bundle
import com.hyphenate.chat.EMClient
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.litedao.LiteDao
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.AppConfigEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.home.DiscoverFragment
import com.solrarix.mall.liquor.ui.home.FriendFragment
import com.solrarix.mall.liquor.ui.home.HomeFragment
import com.solrarix.mall.liquor.ui.home.MineFragment
import com.solrarix.mall.liquor.ui.home.OrderFragment
import com.solrarix.mall.liquor.widget.MainTabView
import kotlinx.android.synthetic.main.fragment_main.*

/**
 * 主界面: the bottom tabs (home, friends, orders, mine, discover), the app config (freight) loaded
 * at start, and the start of every page that is asked for through StartBrotherEvent.
 */
class MainFragment : BaseFragment() {
    // Index order is home, friend, order, mine, discover, and must match tabs() and the titles
    // array.
    private val fragments = arrayOfNulls<BaseFragment>(5)
    // Index of the visible tab; showTab keeps it in step with the selected tab view.
    private var current = 0

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun viewCreate(savedInstanceState: Bundle?) {
        // A restored HomeFragment is taken to mean the tabs already exist, so new ones are not
        // loaded over them.
        val first = child(HomeFragment::class.java)
        if (first == null) {
            fragments[0] = HomeFragment.newInstance()
            fragments[1] = FriendFragment.newInstance()
            fragments[2] = OrderFragment.newInstance()
            fragments[3] = MineFragment.newInstance()
            fragments[4] = DiscoverFragment.newInstance()
            // requireNoNulls gives the array as non-null values; 0 matches current and the tab
            // selected below.
            loadMultipleRootFragment(R.id.fl_main_tab_content, 0, *fragments.requireNoNulls())
        } else {
            fragments[0] = first
            fragments[1] = child(FriendFragment::class.java)
            fragments[2] = child(OrderFragment::class.java)
            fragments[3] = child(MineFragment::class.java)
            fragments[4] = child(DiscoverFragment::class.java)
            // If no tab is visible, indexOfFirst gives -1 and coerceAtLeast falls back to home.
            current = fragments.indexOfFirst { it?.isHidden == false }.coerceAtLeast(0)
        }
        val tabs = tabs()
        val titles = intArrayOf(R.string.base_tab_home, R.string.base_tab_friend, R.string.base_tab_order, R.string.base_tab_mine, R.string.base_tab_discover)
        tabs.forEachIndexed { i, tab ->
            tab.setTitle(getString(titles[i]))
            tab.setOnClickListener { showTab(i) }
        }
        // Set after restore so the highlighted tab agrees with current.
        tabs[current].isSelected = true
        subscribeEvents()
        // A failure is ignored; on success the config is stored through UserDataUtil.
        HttpFactory.create()?.getAppConfig()?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<AppConfigEntity>() {
                    override fun onHandleSuccess(data: AppConfigEntity?, isCache: Boolean) = UserDataUtil.saveAppConfig(data)
                    override fun onHandleError(errInfo: String?) {}
                })
    }

    /** A tab restored by the child manager, found by its tag (the class name). */
    private fun <T : BaseFragment> child(cls: Class<T>): T? = cls.cast(childFragmentManager.findFragmentByTag(cls.name))

    private fun tabs(): Array<MainTabView> = arrayOf(mtv_main_home, mtv_main_friend, mtv_main_order, mtv_main_mine, mtv_main_discover)

    private fun showTab(index: Int) {
        // Tapping the visible tab does nothing, so the same fragment is never hidden and shown at
        // once.
        if (index == current) return
        // The chosen tab is shown and the old one hidden; neither is destroyed, so each keeps its
        // views and data.
        showHideFragment(fragments[index], fragments[current])
        val tabs = tabs()
        tabs[current].isSelected = false
        tabs[index].isSelected = true
        current = index
    }

    private fun subscribeEvents() {
        // Pages are started from this fragment, so they go on its stack rather than inside one
        // tab.
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(StartBrotherEvent::class.java)
                .compose(RxSchedulers.io_main())
                .subscribeWith(object : RxBusObserver<StartBrotherEvent>() {
                    override fun onEvent(event: StartBrotherEvent) {
                        start(event.targetFragment)
                    }
                }))
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java)
                .compose(RxSchedulers.io_main())
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(event: String) {
                        // Other strings, such as refresh_message_list, are ignored here.
                        when (event) {
                            "start_order_page" -> showTab(2)
                            "user_logout" -> logout()
                        }
                    }
                }))
    }

    /** Drops the login state, the token stores, the cached profile and the chat session (the chat list reloads). */
    private fun logout() {
        // getUtil may return null, so each call is guarded on its own.
        MallUserSPUtil.getUtil()?.setUserLogin(false)
        MallUserSPUtil.getUtil()?.clearUserId()
        MallUserSPUtil.getUtil()?.clearUserToken()
        // The token kept in the config preferences is cleared too.
        mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("token").apply()
        UserDataUtil.dbDeleteAll(UserInfoEntity::class.java)
        UserDataUtil.cleanLoginUser()
        LiteDao.refreshLiteDao()
        EMClient.getInstance().logout(true)
        // Posted after the chat logout so chat screens and the conversation list reread their
        // data.
        RxBus.getDefault().post("refresh_message_list")
        // popTo with false keeps MainFragment and closes every page above it.
        mActivity.popTo(MainFragment::class.java, false)
    }

    override fun onDestroyView() {
        // Drops both bus subscriptions registered under this fragment.
        RxBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): MainFragment {
            val fragment = MainFragment()
            // An empty bundle is attached so arguments is never null for this fragment.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
