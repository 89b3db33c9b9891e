/*
 * Builds the user's personal page: a header with avatar, name, ID, certification label, club badge
 * and four counters, and below it a two-column grid of browsing history. Most taps post a
 * StartBrotherEvent carrying a new fragment through RxBus, while a few tiles start activities
 * directly. Data arrives by two routes: PersonViewModel pushes user info and paged history to the
 * observers registered in dataObserver, and direct OkHttpUtils GETs fetch the counters and
 * certification status using the token held in the "config" SharedPreferences. Pull-refresh and
 * load-more share pageNo and isLoadMore, which the history observer reads to decide whether a
 * reply replaces mList or is appended to it. showData builds the adapter chain on the first result
 * and only notifies it after that.
 */
package com.solrarix.mall.liquor.ui.home

import android.Manifest
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.DividerLine
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.MineHistoryAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.dialog.IsReviewingDialog
import com.solrarix.mall.liquor.model.AttentionDynamicNumberBean
import com.solrarix.mall.liquor.model.CertificationInfoBean
import com.solrarix.mall.liquor.model.MallHistoryEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.LoginActivity
import com.solrarix.mall.liquor.ui.collect.MyCollectFragment
import com.solrarix.mall.liquor.ui.friend.MyIssueFragment
import com.solrarix.mall.liquor.ui.mall.CoinMallFragment
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.mall.GoodsJoinFragment
import com.solrarix.mall.liquor.ui.mall.MallHistoryFragment
import com.solrarix.mall.liquor.ui.mall.StoreJoinFragment
import com.solrarix.mall.liquor.ui.order.OrderGroupFragment
import com.solrarix.mall.liquor.ui.person.CertificationActivity
import com.solrarix.mall.liquor.ui.person.CertificationSuccessActivity
import com.solrarix.mall.liquor.ui.person.FansActivity
import com.solrarix.mall.liquor.ui.person.FeedbackFragment
import com.solrarix.mall.liquor.ui.person.FoucusonActivity
import com.solrarix.mall.liquor.ui.person.MyMemberFragment
import com.solrarix.mall.liquor.ui.person.PersonViewModel
import com.solrarix.mall.liquor.ui.person.PromoteDetailsActivity
import com.solrarix.mall.liquor.ui.person.SettingFragment
import com.solrarix.mall.liquor.ui.person.SharePromotionActivity
import com.solrarix.mall.liquor.ui.person.SubmitCertificationActivity
import com.solrarix.mall.liquor.ui.person.UserInfoFragment
import com.solrarix.mall.liquor.ui.message.MsgCenterFragment
import com.solrarix.mall.liquor.ui.wallet.MyCoinFragment
import com.solrarix.mall.liquor.ui.wallet.MyCouponFragment
import com.solrarix.mall.liquor.ui.wallet.MyWalletFragment
import com.solrarix.mall.liquor.ui.wallet.StoredCardFragment
import com.solrarix.mall.liquor.widget.OkHttpUtils

/**
 * 描述： 我的页面
 */
class MineFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    /**
     * Created by showData on the first history result and null until then, so every adapter call
     * in this class goes through ?.
     */
    private var mAdapter: MineHistoryAdapter? = null
    /**
     * Outermost adapter set on the RecyclerView, wrapping an EmptyWrapper that wraps mAdapter. All
     * notifies go through it so the empty view and load-more footer stay consistent with mList.
     */
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    /**
     * Handed by reference to MineHistoryAdapter, so the observers mutate this list in place and
     * notify instead of passing a new list.
     */
    private val mList = ArrayList<MallHistoryEntity>()

    /**
     * Page requested by the next load-more. It is set from getLoadMorePage() after each non-empty
     * reply and reset to 1 when a refresh returns nothing; pull refresh always asks for page 1
     * regardless of this value.
     */
    private var pageNo = 1
    /**
     * Set just before each history request so the observer knows whether the reply is appended
     * (true) or replaces the list (false).
     */
    private var isLoadMore = false
    /**
     * Overwritten from the "config" preferences before each counter request that uses it.
     */
    var token: String? = null

    //认证中对话框
    private var isReviewingDialog: IsReviewingDialog? = null
    /**
     * Last counter reply whose code was 0. onLazyInitView and the user-info observer paint
     * counters from it, showing "--" for any null field or while it is still null.
     */
    var attentionNumberBean: AttentionDynamicNumberBean? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Adjusts the header for the status bar and wires every tile to onClick. The settings and
     * message-center title bar images are the exception and post their events directly.
     */
    override fun viewCreate(savedInstanceState: Bundle?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        val llMineTop = view!!.findViewById<RelativeLayout>(R.id.ll_mine_top)
        // This cast requires ll_mine_top's parent to be a LinearLayout; a different parent in the
        // layout throws ClassCastException here.
        val layoutParams = llMineTop.layoutParams as LinearLayout.LayoutParams
        // 如果版本大于等于 4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds to the designed height rather than replacing it; for example a 200px header
            // with a 63px status bar becomes 263px. Below KitKat the layout values stay untouched.
            layoutParams.height += statusBarHeight
        }

        val dlHeader = view!!.findViewById<DividerLine>(R.id.dl_header)
        val mLayoutParams = dlHeader!!.layoutParams as LinearLayout.LayoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Unlike the header, the divider's height is set to exactly the status bar height.
            mLayoutParams.height = statusBarHeight
        }

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setRightImage2ClickListener {
            RxBus.getDefault().post(StartBrotherEvent(SettingFragment()))
        }
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setRightImage3ClickListener {
            RxBus.getDefault().post(StartBrotherEvent(MsgCenterFragment()))
        }
        // Every id registered with this listener needs a matching branch in onClick's when; an id
        // without one is silently ignored.
        view!!.findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_club_member).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_my_coupon).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_my_wallet).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_stored_card).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_my_coin).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_my_history).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.fl_my_dynamic).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.fl_my_video).setOnClickListener(this)

        view!!.findViewById<LinearLayout>(R.id.ll_my_group_buy).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_my_collect).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_my_feedback).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_my_extend).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_coin_mall).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_product_join).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_store_join).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_contact_us).setOnClickListener(this)

        //关注
        view!!.findViewById<LinearLayout>(R.id.iv_user_focuson).setOnClickListener(this)
        //粉丝
        view!!.findViewById<LinearLayout>(R.id.iv_user_fans).setOnClickListener(this)
        //我的认证
        view!!.findViewById<LinearLayout>(R.id.ll_my_cerfitication).setOnClickListener(this)

        // 推荐详情
        view!!.findViewById<LinearLayout>(R.id.ll_promote_detail).setOnClickListener(this)
        // 俱乐部界面
        view!!.findViewById<RelativeLayout>(R.id.openVipRelativeLayout).setOnClickListener(this)


        // A pull gesture calls onPullRefresh, and the spinner is stopped later by the history or
        // error observer, not here.
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_mine_layout).setColorSchemeResources(R.color.colorPrimary)
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_mine_layout).setOnRefreshListener { onPullRefresh() }
    }

    /**
     * Hands the user-info row, both title bar images and the account tiles to
     * UserDataUtil.addClickLoginView; the coin mall, contact, follow, fans, certification, promote
     * detail and club card views are not passed. Then paints the header once from the cached
     * UserDataUtil.getUser().
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_user_info))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<AppTitleBar>(R.id.title_bar).getRightImage2())
        UserDataUtil.addClickLoginView(context, view!!.findViewById<AppTitleBar>(R.id.title_bar).getRightImage3())
        UserDataUtil.addClickLoginView(context, view!!.findViewById<TextView>(R.id.tv_my_coupon))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<TextView>(R.id.tv_my_wallet))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<TextView>(R.id.tv_stored_card))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<TextView>(R.id.tv_my_coin))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<TextView>(R.id.tv_my_history))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.fl_my_dynamic))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.fl_my_video))

        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_my_group_buy))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_my_collect))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_my_feedback))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_my_extend))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_product_join))
        UserDataUtil.addClickLoginView(context, view!!.findViewById<LinearLayout>(R.id.ll_store_join))
        // isLogin is a nullable Boolean, null when getUtil() returns null. Every check uses ==
        // true, so null is treated as logged out.
        val isLogin = MallUserSPUtil.getUtil()?.isUserLogin()
        val user = UserDataUtil.getUser()
        UIUtils.showCircleImage(context, view!!.findViewById<ImageView>(R.id.iv_user_avatar),
                user.headImage, R.drawable.default_vatar)
        // Logged out shows the login/register label instead of the cached user name.
        view!!.findViewById<TextView>(R.id.tv_user_name).text = if (isLogin == true) user.userName else "登录/注册"
        if (isLogin == true) {
            view!!.findViewById<TextView>(R.id.tv_user_id).text = "用户ID：" + user.userId
            // Starts as not certified; the certification request in onSupportVisible replaces it
            // with the server status.
            view!!.findViewById<TextView>(R.id.tv_user_certification).text = "未认证"

            //关注
            view!!.findViewById<TextView>(R.id.foucusOnNum).text = attentionNumberBean?.data?.attentionMemberCount?.toString() ?: "--"
            //粉丝
            view!!.findViewById<TextView>(R.id.fansNum).text = attentionNumberBean?.data?.beAttentionMemberCount?.toString() ?: "--"
            //动态数
            view!!.findViewById<TextView>(R.id.dynamicNum).text = attentionNumberBean?.data?.memberDynamicCount?.toString() ?: "--"
            //视频
            view!!.findViewById<TextView>(R.id.videoNum).text = attentionNumberBean?.data?.memberVideoCount?.toString() ?: "--"
        } else {
            view!!.findViewById<TextView>(R.id.tv_user_id).text = ""
            // The label is hidden when logged out; onSupportVisible makes it visible again once
            // the user is logged in.
            view!!.findViewById<TextView>(R.id.tv_user_certification).visibility = View.GONE
            //关注
            view!!.findViewById<TextView>(R.id.foucusOnNum).text = "--"
            //粉丝
            view!!.findViewById<TextView>(R.id.fansNum).text = "--"
            //动态数
            view!!.findViewById<TextView>(R.id.dynamicNum).text = "--"
            //视频
            view!!.findViewById<TextView>(R.id.videoNum).text = "--"
        }
        // The club badge shows only when the user is logged in and isClub equals exactly 1; any
        // other value hides it.
        if (isLogin == true) {
            if (user.isClub == 1)
                view!!.findViewById<ImageView>(R.id.tv_user_club_vip).visibility = View.VISIBLE
            else
                view!!.findViewById<ImageView>(R.id.tv_user_club_vip).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(R.id.tv_user_club_vip).visibility = View.GONE
        }

        if (isLogin == true) {
            if (user.isClub == 1)
                // Members get club_bg2 on the club card; non-members and logged-out users get
                // joyinclub_bg.
                view!!.findViewById<RelativeLayout>(R.id.openVipRelativeLayout).background = resources.getDrawable(R.drawable.club_bg2)
            else
                view!!.findViewById<RelativeLayout>(R.id.openVipRelativeLayout).background = resources.getDrawable(R.drawable.joyinclub_bg)
        } else {
            view!!.findViewById<RelativeLayout>(R.id.openVipRelativeLayout).background = resources.getDrawable(R.drawable.joyinclub_bg)
        }
        if (isLogin == true) {
            // The button text follows the same rule: members see the view-privileges text and
            // everyone else sees the open-now text.
            view!!.findViewById<TextView>(R.id.vipStatus).text = if (user.isClub == 1) "查看特权" else "立即开通"
        } else {
            view!!.findViewById<TextView>(R.id.vipStatus).text = "立即开通"
        }
        // Saves the cached user's isClub under "isClub" with commit(), which writes synchronously.
        // This runs even when logged out.
        val sp = activity.getSharedPreferences("config", android.content.Context.MODE_PRIVATE)
        sp.edit().putInt("isClub", user.isClub).commit()

    }

    /**
     * Runs each time the page becomes visible. When logged in, it asks the view model for user
     * info, reloads history page 1 and fires two direct requests for the counters and the
     * certification status. When logged out, it resets the header to the guest state and empties
     * the grid.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Passes false while this page is shown; onSupportInvisible passes true again when it is
        // hidden.
        StatusBarUtil.setStatusBarDarkMode(mActivity, false)
        var isLogin = MallUserSPUtil.getUtil()?.isUserLogin()
        if (isLogin == true) {
            // The reply reaches the userInfoData observer, which fires its own counter request, so
            // a logged-in visit makes two counter requests.
            getMViewModel()?.getUserInfo()
            onPullRefresh()
            view!!.findViewById<TextView>(R.id.tv_user_type).text = ""

            token = activity.getSharedPreferences("config", android.content.Context.MODE_PRIVATE).getString("token", "")
            // The URL is built by hand as base URL, path and a token query parameter.
            val url = StringBuffer()
                    .append(HttpFactory.baseUrl() + "app/cellarmemberdb/memberAttentionDynamicNumber")
                    .append("?")
                    .append("token=").append(token)

            OkHttpUtils.get(url.toString(), object : OkHttpUtils.ResultCallback<AttentionDynamicNumberBean>() {
                override fun onSuccess(attentionData: AttentionDynamicNumberBean?) {
                    // The reply can arrive after the view is gone, so it returns without touching
                    // widgets in that case.
                    if (view == null) return
                    // Only code 0 is stored and shown; any other code leaves the counters as they
                    // were.
                    if (attentionData!!.code == 0) {
                        attentionNumberBean = attentionData
                        //关注
                        view!!.findViewById<TextView>(R.id.foucusOnNum).text = attentionNumberBean?.data?.attentionMemberCount?.toString() ?: "--"
                        //粉丝
                        view!!.findViewById<TextView>(R.id.fansNum).text = attentionNumberBean?.data?.beAttentionMemberCount?.toString() ?: "--"
                        //动态数
                        view!!.findViewById<TextView>(R.id.dynamicNum).text = attentionNumberBean?.data?.memberDynamicCount?.toString() ?: "--"
                        //视频
                        view!!.findViewById<TextView>(R.id.videoNum).text = attentionNumberBean?.data?.memberVideoCount?.toString() ?: "--"
                    }
                }

                override fun onFailure(e: Exception) {
                    // A failure only shows a toast, and the counters keep their previous text.
                    Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            UIUtils.showCircleImage(context, view!!.findViewById<ImageView>(R.id.iv_user_avatar), "",
                    R.drawable.ic_user_avatar_default)
            view!!.findViewById<TextView>(R.id.tv_user_name).text = "登录/注册"
            view!!.findViewById<TextView>(R.id.tv_user_type).text = "游客"
            view!!.findViewById<TextView>(R.id.tv_user_id).text = ""
            // Resets the same four counters that the logged-out branch of onLazyInitView resets.
            for (id in intArrayOf(R.id.foucusOnNum, R.id.fansNum, R.id.dynamicNum, R.id.videoNum)) view!!.findViewById<TextView>(id).text = "--"
            // Empties the grid so the EmptyWrapper view shows. If showData has never run, the
            // wrapper is null and only the list is cleared.
            mList.clear()
            mLoadMoreWrapper?.notifyDataSetChanged()

        }
        // Same badge rule as onLazyInitView. It reads the cached user, because the fresh user info
        // requested above arrives later.
        if (isLogin == true)
            if (UserDataUtil.getUser().isClub == 1)
                view!!.findViewById<ImageView>(R.id.tv_user_club_vip).visibility = View.VISIBLE
            else
                view!!.findViewById<ImageView>(R.id.tv_user_club_vip).visibility = View.GONE

        else
            view!!.findViewById<ImageView>(R.id.tv_user_club_vip).visibility = View.GONE

        if (isLogin == true) {
            // Shows the label again, since the logged-out path and onLazyInitView may have hidden
            // it.
            view!!.findViewById<TextView>(R.id.tv_user_certification).visibility = View.VISIBLE
            val sp = activity.getSharedPreferences("config", android.content.Context.MODE_PRIVATE)
            val token = sp.getString("token", "")
            // Refreshes the stored isClub value from the cached user on every visible event while
            // logged in.
            sp.edit().putInt("isClub", UserDataUtil.getUser().isClub).commit()
            val url = StringBuffer()
                    .append(HttpFactory.baseUrl() + "app/cellarmemberverifiedauditdb/info")
                    .append("?")
                    .append("token=").append(token)

            OkHttpUtils.get(url.toString(), object : OkHttpUtils.ResultCallback<CertificationInfoBean>() {
                override fun onSuccess(certification: CertificationInfoBean?) {
                    if (view == null) return
                    // Label mapping: null data, auditStatus 0 and auditStatus 1 all give not
                    // certified. Any other value, including a null auditStatus inside non-null
                    // data, gives certified; for example, auditStatus 2 shows certified.
                    if (certification!!.data != null) {
                        if (certification?.data?.auditStatus == 0) {
                            view!!.findViewById<TextView>(R.id.tv_user_certification).text = "未认证"
                        } else if (certification?.data?.auditStatus == 1) {
                            view!!.findViewById<TextView>(R.id.tv_user_certification).text = "未认证"
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_user_certification).text = "已认证"
                        }
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_user_certification).text = "未认证"
                    }
                }

                override fun onFailure(e: Exception) {
                    Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Logged out, the certification label stays hidden.
            view!!.findViewById<TextView>(R.id.tv_user_certification).visibility = View.GONE
        }

    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        StatusBarUtil.setStatusBarDarkMode(mActivity, true)
    }

    override fun createViewModel(): PersonViewModel {
        // A new PersonViewModel is built from the context each time the base class calls this.
        return PersonViewModel(context)
    }

    /**
     * Most branches create a new fragment and post it as a StartBrotherEvent. The promotion,
     * follow, fans, certification and promote-detail tiles start activities directly. The contact
     * tile opens a dialog, and the club card checks login itself.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_user_info -> {
                RxBus.getDefault().post(StartBrotherEvent(UserInfoFragment()))
            }
            R.id.ll_club_member -> RxBus.getDefault().post(StartBrotherEvent(MyMemberFragment()))
            R.id.tv_my_coin -> RxBus.getDefault().post(StartBrotherEvent(MyCoinFragment()))
            R.id.tv_my_coupon -> RxBus.getDefault().post(StartBrotherEvent(MyCouponFragment()))
            R.id.tv_my_history -> RxBus.getDefault().post(StartBrotherEvent(MallHistoryFragment()))
            R.id.tv_my_wallet -> {
                RxBus.getDefault().post(StartBrotherEvent(MyWalletFragment()))
            }
            R.id.tv_stored_card -> RxBus.getDefault().post(StartBrotherEvent(StoredCardFragment()))
            R.id.fl_my_dynamic -> {
                val bundle = Bundle()
                // The dynamic tile and the video tile open the same MyIssueFragment and differ
                // only by the "type" argument: 1 here and 2 for the video tile.
                bundle.putInt("type", 1)
                RxBus.getDefault().post(StartBrotherEvent(MyIssueFragment.newInstance(bundle)))
            }
            R.id.fl_my_video -> {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                RxBus.getDefault().post(StartBrotherEvent(MyIssueFragment.newInstance(bundle)))
            }
            R.id.ll_my_group_buy -> RxBus.getDefault().post(StartBrotherEvent(OrderGroupFragment()))
            //我的收藏
            R.id.ll_my_collect -> RxBus.getDefault().post(StartBrotherEvent(MyCollectFragment()))
            R.id.ll_my_feedback -> RxBus.getDefault().post(StartBrotherEvent(FeedbackFragment()))
            //我要推广
            R.id.ll_my_extend -> activity.startActivity(Intent(activity, SharePromotionActivity::class.java))
            R.id.ll_coin_mall -> RxBus.getDefault().post(StartBrotherEvent(CoinMallFragment()))
            R.id.ll_product_join -> {
                RxBus.getDefault().post(StartBrotherEvent(GoodsJoinFragment()))
            }
            R.id.ll_store_join -> {
                RxBus.getDefault().post(StartBrotherEvent(StoreJoinFragment()))
            }
            //联系我们
            R.id.ll_contact_us -> IosAlertDialog(context).builder()
                    .setMsg("0000-00000000")
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton("呼叫") {
                        XXPermissions.with(activity)
                                .permission(Manifest.permission.CALL_PHONE)
                                .request(object : OnPermission {
                                    // Only CALL_PHONE is requested, so a grant covers it, and
                                    // isAll is not checked.
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        UIUtils.callPhone(context, "0000-00000000")
                                    }

                                    // Both denial cases lead to the same dialog, because quick is
                                    // not checked.
                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        IosAlertDialog(context).builder()
                                                .setTitle("温馨提示")
                                                .setMsg("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置") {
                                                    XXPermissions.gotoPermissionSettings(context)
                                                }
                                                .show()
                                    }

                                })
                    }
                    .show()
            //我的会员
            R.id.openVipRelativeLayout -> {
                // The club card was not passed to addClickLoginView, so it checks login itself.
                // Logged-out users are sent to LoginActivity, and the custom transition is applied
                // only when the host is a BaseActivity.
                if (MallUserSPUtil.getUtil()?.isUserLogin() == true) {
                    RxBus.getDefault().post(StartBrotherEvent(MyMemberFragment()))
                } else {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).overridePendingTransition(R.anim.activity_open_pop_enter, R.anim.activity_open_pop_exit)
                    }
                }
            }
            //关注
            R.id.iv_user_focuson -> {
                activity.startActivity(Intent(activity, FoucusonActivity::class.java))
            }
            //粉丝
            R.id.iv_user_fans -> {
                activity.startActivity(Intent(activity, FansActivity::class.java))
            }
            //我的认证
            R.id.ll_my_cerfitication -> {
                // Fetches the certification status on every tap and then opens a screen. Null data
                // or auditStatus 0 opens CertificationActivity, 1 opens
                // SubmitCertificationActivity, and any other value opens
                // CertificationSuccessActivity, matching the header label mapping.
                val sp = activity.getSharedPreferences("config", android.content.Context.MODE_PRIVATE)
                val token = sp.getString("token", "")
                val url = StringBuffer()
                        .append(HttpFactory.baseUrl() + "app/cellarmemberverifiedauditdb/info")
                        .append("?")
                        .append("token=").append(token)

                OkHttpUtils.get(url.toString(), object : OkHttpUtils.ResultCallback<CertificationInfoBean>() {
                    override fun onSuccess(certification: CertificationInfoBean?) {
                        if (certification!!.data != null) {
                            if (certification?.data?.auditStatus == 0) {
                                //未认证
                                activity.startActivity(Intent(activity, CertificationActivity::class.java))
                            } else if (certification?.data?.auditStatus == 1) {
                                activity.startActivity(Intent(activity, SubmitCertificationActivity::class.java))
                            } else {
                                //已认证
                                var it = Intent(activity, CertificationSuccessActivity::class.java)
                                activity.startActivity(it)
                            }
                        } else {
                            //未认证
                            activity.startActivity(Intent(activity, CertificationActivity::class.java))
                        }

                    }

                    override fun onFailure(e: Exception) {
                        Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show()
                    }
                })

            }
            //推广详情
            R.id.ll_promote_detail -> {
                // Passes the cached user's phone as the "tel" extra; no request is made here.
                val userinfo = UserDataUtil.getUser()
                val intent = Intent(activity, PromoteDetailsActivity::class.java)
                intent.putExtra("tel", userinfo.phone)
                activity.startActivity(intent)
            }

        }
    }

    /**
     * Shows the spinner and loads page 1 once the enter animation finishes. When logged in,
     * onSupportVisible also calls onPullRefresh, so page 1 can be requested twice.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_mine_layout).isRefreshing = true
        onPullRefresh()
    }

    /**
     * Always requests page 1 and clears isLoadMore so the observer replaces the list. pageNo is
     * not touched here; the reply updates it.
     */
    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        getMViewModel()?.getMallHistory(1)
    }

    /**
     * Requests pageNo, which the previous non-empty reply set from getLoadMorePage(), and marks
     * the reply as one to append.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: " + pageNo + "页数据.........")
        getMViewModel()?.getMallHistory(pageNo)
    }

    /**
     * Registers four observers on the view model: user info, paged history, success and error.
     */
    override fun dataObserver() {
        super.dataObserver()

        // A null user is ignored. A non-null user triggers a counter request and repaints the
        // header from the fresh entity.
        registerObserver(getMViewModel()?.userInfoData, object : Observer<UserInfoEntity> {
            override fun onChange(t: UserInfoEntity?) {
                if (t != null) {
                    val sp = activity.getSharedPreferences("config", android.content.Context.MODE_PRIVATE)
                    token = sp.getString("token", "")
                    val url = StringBuffer()
                            .append(HttpFactory.baseUrl() + "app/cellarmemberdb/memberAttentionDynamicNumber")
                            .append("?")
                            .append("token=").append(token)

                    OkHttpUtils.get(url.toString(), object : OkHttpUtils.ResultCallback<AttentionDynamicNumberBean>() {
                        override fun onSuccess(attentionData: AttentionDynamicNumberBean?) {
                            // Unlike the onSupportVisible callback, the result is stored before
                            // the view check, so a reply that lands after the view is gone still
                            // updates attentionNumberBean for later paints.
                            if (attentionData!!.code == 0) {
                                attentionNumberBean = attentionData
                                val v = view ?: return
                                //关注
                                v.findViewById<TextView>(R.id.foucusOnNum).text = attentionNumberBean?.data?.attentionMemberCount?.toString() ?: "--"
                                //粉丝
                                v.findViewById<TextView>(R.id.fansNum).text = attentionNumberBean?.data?.beAttentionMemberCount?.toString() ?: "--"
                                //动态数
                                v.findViewById<TextView>(R.id.dynamicNum).text = attentionNumberBean?.data?.memberDynamicCount?.toString() ?: "--"
                                //视频
                                v.findViewById<TextView>(R.id.videoNum).text = attentionNumberBean?.data?.memberVideoCount?.toString() ?: "--"
                            }
                        }
                        override fun onFailure(e: Exception) {
                            Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show()
                        }
                    })

                    // The header is repainted at once, before the counter reply arrives. The
                    // counters below use the previous attentionNumberBean and are overwritten when
                    // the reply lands.
                    UIUtils.showCircleImage(context, view!!.findViewById<ImageView>(R.id.iv_user_avatar),
                            t.headImage, R.drawable.ic_user_avatar_default)
                    view!!.findViewById<TextView>(R.id.tv_user_name).text = t.userName
                    view!!.findViewById<TextView>(R.id.tv_user_id).text = "用户ID：" + t.userId
                    //关注
                    view!!.findViewById<TextView>(R.id.foucusOnNum).text = attentionNumberBean?.data?.attentionMemberCount?.toString() ?: "--"
                    //粉丝
                    view!!.findViewById<TextView>(R.id.fansNum).text = attentionNumberBean?.data?.beAttentionMemberCount?.toString() ?: "--"
                    //动态数
                    view!!.findViewById<TextView>(R.id.dynamicNum).text = attentionNumberBean?.data?.memberDynamicCount?.toString() ?: "--"
                    //视频
                    view!!.findViewById<TextView>(R.id.videoNum).text = attentionNumberBean?.data?.memberVideoCount?.toString() ?: "--"
                }

            }
        })

        registerObserver(getMViewModel()?.mineHistoryData, object : Observer<MultiPageEntity<MallHistoryEntity>> {
            override fun onChange(t: MultiPageEntity<MallHistoryEntity>) {
                // A cached result leaves the spinner running; only a network result stops it.
                if (!t.isCache) view!!.findViewById<SwipeRefreshLayout>(R.id.pr_mine_layout).isRefreshing = false

                if (t.list != null && !t.list!!.isEmpty()) {
                    // For example, a refresh returning 10 items replaces mList with those 10 and
                    // sets pageNo from getLoadMorePage(); the next load-more requests that page
                    // and appends its items.
                    pageNo = t.getLoadMorePage()
                    if (isLoadMore) mList.addAll(t.list!!)
                    else {
                        mList.clear()
                        mList.addAll(t.list!!)
                        // The load-more footer is reset only on a non-cached refresh, so a cached
                        // first page does not re-arm it.
                        if (!t.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }

                    showData(mList)
                } else {
                    // An empty load-more reply marks the end of the list, and an empty refresh
                    // resets pageNo to 1 and empties the grid.
                    if (isLoadMore)
                        showListEmptyMore(mLoadMoreWrapper)
                    else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })

        registerObserver(getMViewModel()?.successData, object : Observer<Any> {
            // After any success, dismisses loading, shows the spinner and reloads history page 1.
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_mine_layout).isRefreshing = true
                onPullRefresh()
            }
        })

        registerObserver(getMViewModel()?.errorData, object : Observer<String> {
            // Stops the spinner, marks the load-more footer failed and shows the error text as a
            // toast.
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_mine_layout).isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    /**
     * The first call builds the layout manager, spacing, adapter chain and item click; every later
     * call only notifies the outer wrapper.
     */
    private fun showData(list: ArrayList<MallHistoryEntity>) {
        if (mAdapter == null) {
            mAdapter = MineHistoryAdapter(context, list, R.layout.recycler_item_home_goods)
            // Two columns, with canScrollVertically forced to true.
            val layoutManager = object : GridLayoutManager(context, 2) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }
            layoutManager.isAutoMeasureEnabled = true
            view!!.findViewById<RecyclerView>(R.id.rv_mine_history).layoutManager = layoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            view!!.findViewById<RecyclerView>(R.id.rv_mine_history).addItemDecoration(object : RecyclerView.ItemDecoration() {
                // Skips items whose width is not a positive pixel value (MATCH_PARENT and
                // WRAP_CONTENT are negative). Even positions get a left gap of 30 design units,
                // and odd positions get half of the width left after two items and two gaps. For
                // example, with a 1080 screen, 480 items and a 30 gap: (1080 - 510*2)/2 = 30. The
                // first row gets a top gap of 20, and every item gets a bottom gap of 40.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val layoutWidth = view.layoutParams.width
                    if (layoutWidth <= 0) return
                    // 获取 Item 索引
                    val pos = parent.getChildLayoutPosition(view)
                    val remainSpaceWidth = AutoUtils.getDisplayWidthValue(30)
                    if (pos % 2 == 0) outRect.left = remainSpaceWidth
                    else outRect.left = (screenWidth - (layoutWidth + remainSpaceWidth) * 2) / 2

                    if (pos == 0 || pos == 1) outRect.top = AutoUtils.getDisplayHeightValue(20)
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            // Adapter chain: mAdapter, then an EmptyWrapper with the empty-history layout, then
            // the wrapper from createLoadMoreWrapper, which becomes the RecyclerView adapter.
            val emptyWrapper = EmptyWrapper(context, mAdapter)
            emptyWrapper.setEmptyView(R.layout.item_my_history_empty_data)
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, view!!.findViewById<RecyclerView>(R.id.rv_mine_history))
            view!!.findViewById<RecyclerView>(R.id.rv_mine_history).adapter = mLoadMoreWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Missing goods fall back to 0 for both store_id and goods_id before
                    // GoodsDetailFragment is opened.
                    val bean = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putInt("store_id", bean?.goods?.storeId ?: 0)
                    bundle.putInt("goods_id", bean?.goods?.goodsId ?: 0)
                    RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))
                }
            })
        } else mLoadMoreWrapper?.notifyDataSetChanged()
    }

    //认证中对话框
    fun initIsReviewingDialog() {
        // Dismisses and drops any earlier dialog first, so at most one instance is held. It then
        // shows a new one that only its confirm button closes.
        if (null != isReviewingDialog) {
            isReviewingDialog?.dismiss()
            isReviewingDialog = null
        }
        isReviewingDialog = IsReviewingDialog(activity)
        isReviewingDialog?.setReviewingBtnOnClickListener(object : IsReviewingDialog.IsReviewingBtnClickListener {
            override fun onConfirmBtnClicked() {
                isReviewingDialog?.dismiss()
            }

        })
        // Both flags are false, so the back key and taps outside do not close the dialog.
        isReviewingDialog?.setCancelable(false)
        isReviewingDialog?.setCanceledOnTouchOutside(false)
        isReviewingDialog?.show()

    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
