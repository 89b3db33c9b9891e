/*
 * Shows another user's profile page. It reads "user_id" and "ease_id" from the arguments and wires
 * the title bar, pull-to-refresh and app bar. Once the enter animation ends, it asks the view
 * model for the user and builds a tab pager. An action button opens a chat or sends a friend
 * request, depending on whether the chat helper reports easeId as a friend. The observers
 * registered in dataObserver fill in the profile fields and dismiss the loading indicator shown
 * when a request starts.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.FriendInfoPagerAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.hxhelp.ChatManageHelper
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.ui.chat.ChatHomeFragment
import com.solrarix.mall.liquor.widget.FlingAppBarLayout
import java.text.DecimalFormat

class FriendInfoFragment : MVVMFragment<FriendViewModel>() {

    override fun createViewModel(): FriendViewModel =
        FriendViewModel(context)

    private var userId: String? = null
    private var easeId: String? = null
    // 1 = already a friend (send message), 2 = not a friend (add friend)
    private var friendAction = 0
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded, negative once it starts
     * collapsing. The pager listener reads it so that ending a drag does not re-enable refresh
     * while the bar is collapsed.
     */
    private var appBarOffset = 0

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener {
            pop()
        }
        userId = arguments?.getString("user_id")
        easeId = arguments?.getString("ease_id")

        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).setColorSchemeResources(R.color.colorPrimary)
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).setOnRefreshListener {
            onPullRefresh()
        }
        // Pull-to-refresh is allowed only while the app bar is fully expanded, so pulling down in
        // scrolled content does not trigger a refresh.
        view!!.findViewById<FlingAppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            appBarOffset = i
            view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isEnabled = i >= 0
        })
        view!!.findViewById<TextView>(R.id.tv_fiend_action).setOnClickListener {
            // friendAction stays 0 until onEnterAnimationEnd sets it, so taps made before then
            // match neither branch and are ignored.
            when (friendAction) {
                1 -> {
                    val args = Bundle()
                    args.putString("ease_id", easeId)
                    start(ChatHomeFragment.newInstance(args))
                }
                2 -> {
                    // The loading indicator is dismissed by whichever of the successData or
                    // errorData observers fires.
                    mActivity.showLoading()
                    mViewModel?.addFriendApply(easeId)
                }
            }
        }
        // On the current user's own profile the action button is hidden, so there is no option to
        // message or add oneself.
        if (userId == UserDataUtil.getUserId()) {
            view!!.findViewById<TextView>(R.id.tv_fiend_action).visibility = View.GONE
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The result is delivered asynchronously through the userInfoData observer registered in
        // dataObserver.
        mViewModel?.getUserByUserId(userId)
        val adapter = FriendInfoPagerAdapter(childFragmentManager)
        adapter.userId = userId
        view!!.findViewById<ViewPager>(R.id.vp_friend_info).adapter = adapter
        view!!.findViewById<TabLayout>(R.id.tab_friend_info).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.vp_friend_info))
        // Shrink each tab to its text width and center it within half the screen width
        view!!.findViewById<TabLayout>(R.id.tab_friend_info).post {
            // Reflection reads the tab view's private mTextView field. If that field is absent,
            // the exception is caught and the tabs keep their default layout.
            try {
                val tabLayout =
                    view!!.findViewById<TabLayout>(R.id.tab_friend_info).getChildAt(0) as LinearLayout
                val phoneWidth = ScreenUtils.getScreenWidth(context)
                for (i in 0 until tabLayout.childCount) {
                    val tabView = tabLayout.getChildAt(i)
                    val textViewField = tabView::class.java.getDeclaredField("mTextView")
                    textViewField.isAccessible = true
                    val textView = textViewField.get(tabView) as TextView
                    tabView.setPadding(0, 0, 0, 0)
                    var width = textView.width
                    // A width of 0 means the text has not been laid out yet. measure(0, 0) passes
                    // UNSPECIFIED specs, which yields the text's natural width.
                    if (width == 0) {
                        textView.measure(0, 0)
                        width = textView.measuredWidth
                    }
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    // Each tab is centred in half the screen. For example, a 1080 px screen with
                    // 200 px text gives (540 − 200) / 2 = 170 px on each side, for 540 px total.
                    // If the text is wider than half the screen, the margin goes negative.
                    val margin = (phoneWidth / 2 - width) / 2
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
        view!!.findViewById<ViewPager>(R.id.vp_friend_info).setOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Refresh is disabled while the pages are dragged sideways. When the drag ends it
                // comes back only if the app bar is still expanded.
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.isEnabled =
                    state != ViewPager.SCROLL_STATE_DRAGGING && appBarOffset >= 0
            }
        })
        // Friend status is read once here and is not updated after a friend request succeeds.
        val friend = ChatManageHelper.getInstance().isFriend(easeId)
        view!!.findViewById<TextView>(R.id.tv_fiend_action).text =
            if (friend) "发消息" else "加好友"
        friendAction = if (friend) 1 else 2
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        // No data is reloaded here; the spinner is simply stopped after 3000 ms. The safe calls
        // cover a view that has been destroyed in the meantime.
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).postDelayed({
            view?.findViewById<SwipeRefreshLayout>(R.id.pr_layout)?.isRefreshing = false
        }, 3000)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.userInfoData, object : Observer<UserInfoEntity> {
            override fun onChange(entity: UserInfoEntity) {
                UIUtils.showCircleImage(
                    context,
                    view!!.findViewById<ImageView>(R.id.iv_user_avatar),
                    entity.headImage,
                    R.drawable.ic_user_avatar_default
                )
                view!!.findViewById<TextView>(R.id.tv_user_name).text = entity.userName
                view!!.findViewById<ImageView>(R.id.iv_user_sex).visibility =
                    if (entity.sex == null) View.GONE else View.VISIBLE
                // The icon is hidden when sex is null; the selected state marks the value 2.
                view!!.findViewById<ImageView>(R.id.iv_user_sex).isSelected =
                    entity.sex != null && entity.sex == 2
                // Straight-line distance in metres from the application's stored position, which
                // falls back to 0.0, 0.0 when no instance exists.
                val distance = AMapUtils.calculateLineDistance(
                    LatLng(
                        (MallApplication.instance?.latitude ?: 0.0),
                        (MallApplication.instance?.longitude ?: 0.0)
                    ), LatLng(entity.latitude, entity.longitude)
                )
                val format = DecimalFormat(".00")
                view!!.findViewById<TextView>(R.id.tv_discover_distance).text =
                    if (distance < 1000) "${distance.toInt()}米以内" else "距您${format.format(distance / 1000f)}公里"
                view!!.findViewById<TextView>(R.id.tv_user_sign).text =
                    String.format("个性签名：%1\$s", entity.sign ?: "暂未设置")
            }
        })
        // Fired when the friend request succeeds; it ends the loading started by the button click.
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(entity: Any?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, "已发送好友请求，等待对方同意")
            }
        })
        // Shows the error text from the view model and also ends any loading in progress.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(entity: String) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, entity)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_friend_info

    companion object {
        /**
         * Callers should put "user_id" and "ease_id" strings in args. If either is missing, the
         * matching field stays null.
         */
        fun newInstance(args: Bundle): FriendInfoFragment {
            val fragment = FriendInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
