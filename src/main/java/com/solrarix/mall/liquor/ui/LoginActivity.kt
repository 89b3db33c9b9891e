/*
 * Signs a user in from phone and password fields, then opens a chat session and closes the screen.
 * A single reactive chain in userLogin fetches a token, stores it, loads the user profile, and
 * then logs into the chat service. Any failure along the way becomes an HttpResult carrying the
 * server or chat code, or a stream error. Registration and password reset load as root fragments
 * into fl_content, so the back key pops them before closing the activity. A layout listener
 * scrolls the form so the login button stays above the soft keyboard.
 */
package com.solrarix.mall.liquor.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.hxhelp.ChatManageHelper
import com.solrarix.mall.liquor.hxhelp.HMSPushHelper
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.ui.person.ForgetPwdFragment
import com.solrarix.mall.liquor.ui.person.RegisterFragment

import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    // Intent extra key read by onNewIntent to prefill the account field when this activity is
    // reused.
    companion object {
        const val EXTRA_ACCOUNT = "user_account"
    }

    override fun initCreate(savedInstanceState: Bundle?) {
        AutoUtils.auto(this)
        StatusBarUtil.setTranslucentStatusBar(this)
        // The status bar setter's result is kept in isUseDarkMode, so the flag reflects whether
        // dark status-bar icons were actually applied.
        isUseDarkMode = StatusBarUtil.setStatusBarDarkMode(this, true)
        // With a translucent status bar the content draws under it, so the back icon is pushed
        // down by the bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
            val ivTitle = findViewById<ImageView>(R.id.iv_title_back)
            val layoutParams: FrameLayout.LayoutParams =
                ivTitle.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = statusBarHeight
        }
        iv_title_back.setOnClickListener(this)
        tv_user_register.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        userPolicy.setOnClickListener(this)
        privacyPolicy.setOnClickListener(this)
        //监听键盘高度变化
        val loginLayout = findViewById<LinearLayout>(R.id.ll_login)
        loginLayout.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Returns early if the synthetic view lookup yields null, so a late layout
                    // pass cannot dereference it.
                    if (ll_login == null) {
                        return
                    }
                    val r = Rect()
                    ll_login.getWindowVisibleDisplayFrame(r)
                    // This is roughly the keyboard height, because r.bottom shrinks to the visible
                    // area while the layout keeps its full height. With a height of 1920 and
                    // r.bottom of 1100, the offset is 820, which counts as keyboard shown; an
                    // offset of 100 or less counts as hidden.
                    val offset = (ll_login.height - r.bottom)
                    if (offset > 100) {
                        val location = IntArray(2)
                        tv_login.getLocationInWindow(location)
                        // This is the distance the button bottom, plus a scaled 24 margin, extends
                        // past the visible frame. With a top of 1300, a height of 120, a margin of
                        // 24 and r.bottom of 1100, the result is 344, so the layout scrolls up
                        // 344.
                        val bottom = location[1] + tv_login.height + AutoUtils.getDisplayHeightValue(
                            24
                        ) - r.bottom
                        if (bottom > 0) {
                            ll_login.scrollTo(0, bottom)
                        }
                    } else {
                        // Scrolling back to 0 when the keyboard closes undoes any earlier offset.
                        ll_login.scrollTo(0, 0)
                    }
                }
            })
        val accountEventObservable = RxTextView.textChanges(et_login_account)
        val psdEventObservable = RxTextView.textChanges(et_login_password)
        // The button is enabled only while both fields hold text. The check is on the raw text, so
        // "  " still enables it and is rejected later by the trimmed check in onClick.
        Observable.combineLatest(
            accountEventObservable, psdEventObservable,
            BiFunction<CharSequence, CharSequence, Boolean> { account, password ->
                account.isNotEmpty() && password.isNotEmpty()
            }).subscribe {
            // combineLatest emits the BiFunction's non-null Boolean, so the !! cannot fail here.
            tv_login.isEnabled = it!!
        }
    }

    override fun onBackPressedSupport() {
        // A count above 1 means a register or reset fragment is showing, so back returns to the
        // previous fragment instead of leaving the screen.
        if (supportFragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            animFinish()
        }
    }

    // overridePendingTransition is called after finish, so the close animation replaces the
    // default exit.
    private fun animFinish() {
        finish()
        overridePendingTransition(R.anim.activity_close_pop_enter, R.anim.activity_close_pop_exit)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                animFinish()
            }
            R.id.tv_user_register -> {    //跳转注册
                loadRootFragment(R.id.fl_content, RegisterFragment())
            }
            R.id.tv_forget_password -> { //忘记密码
                loadRootFragment(R.id.fl_content, ForgetPwdFragment())
            }
            R.id.userPolicy -> {
                startActivity(Intent(this, UserPolicyActivity::class.java))
            }
            R.id.privacyPolicy -> {
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            }
            R.id.tv_login -> {  //登录
                // Input is trimmed before the emptiness checks, so whitespace-only input gets a
                // toast and no request is sent.
                var phone = et_login_account.text.toString().trim()
                val password = et_login_password.text.toString().trim()
                if (phone.isEmpty()) {
                    UIUtils.showToast(context, "请输入手机号")
                    return
                }
                if (password.isEmpty()) {
                    UIUtils.showToast(context, "请输入登录密码")
                    return
                }
                // This loading indicator is dismissed in both HttpObserver handlers at the end of
                // userLogin.
                showLoading()
                userLogin(phone, password)
            }
        }
    }

    private fun userLogin(account: String, password: String) {
        // The first stage turns the token response into a profile request. Every call is
        // null-safe, so a null factory or observable leaves the whole chain null and nothing is
        // subscribed.
        HttpFactory.create()?.login(account, password)?.flatMap { result ->
            LogUtil.i("登录token信息>>>" + result.code + " " + result.msg)
            val tokenData = result.data
            // A missing token is not thrown. The server's code and message travel on in a
            // data-less HttpResult, so doOnNext skips its work and the next stage forwards them.
            if (tokenData != null) {
                MallUserSPUtil.getUtil()?.setUserToken(tokenData.token)
                Log.i("个人信息:", "tokenLogin")
                val editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                // The token is written both through MallUserSPUtil and into the "config"
                // preferences. commit writes synchronously before the profile request starts.
                editor.putString("token", tokenData.token.toString()).commit()
                // If the factory yields no profile call, the stage emits an error instead, and it
                // reaches onHandleError as a message.
                val userInfo = HttpFactory.create()?.getUserInfo()
                if (userInfo != null) {
                    userInfo
                } else {
                    Observable.create<HttpResult<UserInfoEntity>> {
                        it.onError(Throwable("未知错误，请重试"))
                        it.onComplete()
                    }
                }
            } else {
                Observable.create<HttpResult<UserInfoEntity>> {
                    it.onNext(
                        HttpResult(
                            msg = result.msg,
                            code = result.code,
                            data = null,
                            isCache = false
                        )
                    )
                    it.onComplete()
                }
            }
        }?.doOnNext { result ->
            LogUtil.i("登录信息>>>" + GsonUtil.getInstance().toJson(result))
            // Local session state is written only when a profile arrived. It marks the user as
            // logged in, stores the id and profile, and refreshes LiteDao. It also records the
            // isClub flag and asks order lists to reload.
            val userInfo = result.data
            if (userInfo != null) {
                MallUserSPUtil.getUtil()?.setUserLogin(true)
                MallUserSPUtil.getUtil()?.setUserId(userInfo.userId)
                LiteDao.refreshLiteDao()
                UserDataUtil.saveUser(userInfo)
                getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("isClub", userInfo.isClub).commit()
                RxBus.getDefault().post("refresh_order_list")
                val hmsPushHelper = HMSPushHelper.getInstance()
                // A push token is requested only when the HMS push helper reports that it is in
                // use.
                if (hmsPushHelper.isUseHMSPush) {
                    hmsPushHelper.getHMSToken(this)
                }
            }
        }?.flatMap { result ->
            Observable.create<HttpResult<Any>> {
                // The chat login runs only for a successful profile result. Otherwise the result
                // is re-emitted unchanged in the else branch.
                if (result.isSuccess) {
                    // An existing chat session is reused. A synthetic success with code "0" stands
                    // in for a fresh chat login.
                    if (ChatManageHelper.getInstance().isLoggedIn) {
                        it.onNext(
                            HttpResult(
                                msg = "success",
                                code = "0",
                                data = null,
                                isCache = false
                            )
                        )
                        it.onComplete()
                    } else {
                        // Chat credentials are built from the user id. For userId 42, the user
                        // name is "user_42".
                        EMClient.getInstance().login(
                            "user_" + result.data?.userId, "password_" + result.data?.userId, object :
                                EMCallBack {
                                override fun onSuccess() {
                                    // Groups and conversations are loaded before success is
                                    // emitted, so they are in memory when onHandleSuccess runs.
                                    EMClient.getInstance().groupManager().loadAllGroups()
                                    EMClient.getInstance().chatManager().loadAllConversations()
                                    it.onNext(
                                        HttpResult(
                                            msg = "success",
                                            code = "0",
                                            data = null,
                                            isCache = false
                                        )
                                    )
                                    it.onComplete()
                                }

                                // Progress updates are ignored; only completion matters to the
                                // stream.
                                override fun onProgress(progress: Int, status: String?) {}
                                // A chat failure rolls back the local login: login flag, id,
                                // token, stored user and LiteDao. This prevents a session where
                                // only one half is logged in. The error is emitted as a result
                                // carrying the chat code, with 102 and 204 mapped to local
                                // messages and others using the SDK message.
                                override fun onError(code: Int, message: String?) {
                                    MallUserSPUtil.getUtil()?.setUserLogin(false)
                                    MallUserSPUtil.getUtil()?.clearUserId()
                                    MallUserSPUtil.getUtil()?.clearUserToken()
                                    UserDataUtil.cleanLoginUser()
                                    LiteDao.refreshLiteDao()
                                    it.onNext(
                                        HttpResult(
                                            msg = when (code) {
                                                102 -> "登录密码错误"
                                                204 -> "用户不存在"
                                                else -> message
                                            },
                                            code = code.toString(),
                                            data = null,
                                            isCache = false
                                        )
                                    )
                                    it.onComplete()
                                }
                            })

                    }
                } else {
                    // A failed profile result keeps the server's code and message so the observer
                    // can report them.
                    it.onNext(
                        HttpResult(
                            msg = result.msg,
                            code = result.code,
                            data = null,
                            isCache = false
                        )
                    )
                    it.onComplete()
                }
            }
        }?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                //异步处理登录成功
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    // The loading indicator is dismissed before the toast and finish. The
                    // message-list refresh is posted before the activity closes.
                    dismissLoading()
                    UIUtils.showToast(context, "登录成功")
                    // after the chat login, so the 聊天 list loads the new member's conversations
                    RxBus.getDefault().post("refresh_message_list")
                    finish()
                }

                //登录错误
                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("登录错误>>>$errInfo")
                    dismissLoading()
                    // When the error text is null, a generic retry message is shown instead.
                    UIUtils.showToast(context, errInfo ?: "登录失败，请重试")
                }
            })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onNewIntent prefills the account field from EXTRA_ACCOUNT when this activity is reused.
        // The cursor is moved to the end of the prefilled account.
        val userAccount = intent.getStringExtra(EXTRA_ACCOUNT)
        et_login_account.setText(userAccount)
        et_login_account.setSelection(et_login_account.text.length)
    }
}
