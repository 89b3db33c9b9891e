/*
 * Keeps the logged-in user and the app config in memory, backed by LiteDao tables. Each is lazily
 * loaded from the table's last row on first read and then held until it is replaced or cleared. It
 * also stores and queries invite messages, clears tables and their id sequences, and wraps a
 * view's click listener so the click requires login. It also clears WebView cookies. Database and
 * reflection errors are printed or logged and swallowed, so callers get null, 0 or a placeholder
 * instead.
 */
package com.solrarix.mall.liquor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.renvafen.litedao.LiteDao
import com.renvafen.litedao.crud.DataSupport
import com.renvafen.litedao.util.BaseUtility
import com.renvafen.litedao.util.DBUtility
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.model.AppConfigEntity
import com.solrarix.mall.liquor.model.InviteMessageEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.ui.LoginActivity

/**
 * 业务数据保存获取快速访问入口
 */
object UserDataUtil {

    private var loginUser: UserInfoEntity? = null
    private var appConfig: AppConfigEntity? = null

    /**
     * 获取当前登录用户信息，未找到时返回空的用户对象
     * @return
     */
    val user: UserInfoEntity
        /**
         * When nothing is cached and the table is empty or the query fails, a new placeholder
         * entity full of zeros and nulls is returned. It is not cached, so the next read queries
         * the database again.
         */
        @JvmName("user") get() {
            if (loginUser == null) {
                try {
                    loginUser = DataSupport.findLast(UserInfoEntity::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return loginUser ?: UserInfoEntity(0.0, null, 0.0, null, null, null, null, 0.0, 0, null, null, null,
                    0.0, 0.0, 0, null, null)
        }

    val userId: String
        /**
         * Gives "" when the user, including the placeholder, has no id.
         */
        @JvmName("userId") get() = user.userId ?: ""

    fun getUser() = user

    fun getUserId() = userId

    /**
     * 缓存登录用户信息
     * @param user
     */
    fun saveUser(user: UserInfoEntity) {
        // The memory cache is updated before the database write, so readers see the new user even
        // if the write fails.
        loginUser = user
        try {
            // This is an upsert keyed on the userid column, so one row is kept per user id.
            user.saveOrUpdate("userid = ?", user.userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun <T : DataSupport> getTableName(modelClass: Class<T>): String {
        // The table name is derived from the model class name the same way LiteDao names tables,
        // so it matches the row in sqlite_sequence.
        val tableName = BaseUtility.changeCase(DBUtility.getTableNameByClassName(modelClass.name))
        return tableName
    }

    /**
     * delete all data from the table of clazz and reset its sequence
     * @param clazz
     * @param <T>
     */
    fun <T : DataSupport> dbDeleteAll(clazz: Class<T>) {
        try {
            DataSupport.deleteAll(clazz)
            // Resetting seq to 0 makes the next AUTOINCREMENT id in that table start again at 1.
            LiteDao.getDatabase().execSQL("UPDATE sqlite_sequence SET seq = 0 " + "WHERE name = '" + getTableName(clazz) + "'")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 保存配置项
     *
     * @param config
     */
    fun saveAppConfig(config: AppConfigEntity?) {
        appConfig = config
        try {
            // The table is emptied first so it holds at most one config row, which is the one
            // findLast later returns. With a null config, the table is left empty and the cache is
            // null.
            dbDeleteAll(AppConfigEntity::class.java)
            config?.save()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * retrieve from cache then from db
     * will not get any exception
     *
     * @return
     */
    fun getAppConfig(): AppConfigEntity? {
        // A null query result leaves the cache null, so later calls query again.
        if (appConfig == null) {
            try {
                appConfig = DataSupport.findLast(AppConfigEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return appConfig
    }

    /**
     * save or update an invite message
     * @param msg
     */
    fun updateInviteMessage(msg: InviteMessageEntity) {
        try {
            // This is an upsert keyed on the easeid column.
            msg.saveOrUpdate("easeid = ?", msg.easeId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * get invite msg list
     *
     * @return
     */
    fun getInviteMessageList(): List<InviteMessageEntity>? {
            try {
                return DataSupport.findAll(InviteMessageEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * get new invite count
     *
     * @return
     */
    fun getUnreadInviteCount(): Int {
            try {
                // Counts invite rows whose status column equals "2". Any error yields 0.
                return DataSupport.where("status = ?", "2").count(InviteMessageEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        }

    /**
     * Only the memory cache is dropped; the stored row remains, so the next read of user reloads
     * the last row from the database.
     */
    fun cleanLoginUser() {
        loginUser = null
    }


    /**
     * 插入点击事件代理
     * @param view
     */
    fun addClickLoginView(context: Context, view: View) {
        // Uses reflection on View's hidden ListenerInfo to swap in the wrapper. It must run after
        // setOnClickListener: with no listener set, origin is null, the non-null cast throws, and
        // the failure is only logged.
        try {
            //1.获取mListenerInfo对象
            val getListenerInfo = View::class.java.getDeclaredMethod("getListenerInfo")
            getListenerInfo.isAccessible = true
            val mListenerInfo = getListenerInfo.invoke(view)

            //2.获取原OnClickListener事件方法
            val jActionListenerInfo = Class.forName("android.view.View\$ListenerInfo")
            val mOnClickListener = jActionListenerInfo.getDeclaredField("mOnClickListener")
            mOnClickListener.isAccessible = true
            val origin = mOnClickListener.get(mListenerInfo)

            //3.用自定义的OnClickListener替换原有的OnClickListener
            mOnClickListener.set(mListenerInfo, HookedOnClickListener(context, origin as View.OnClickListener))
        } catch (e: Exception) {
            LogUtil.e("hook OnClickListener failed>>>" + e.message)
        }

    }

    /**
     * When the login flag is false, the wrapper opens LoginActivity and skips the original click.
     * When it is true, the wrapper forwards the click unchanged.
     */
    private class HookedOnClickListener(private val context: Context, private val origin: View.OnClickListener?) : View.OnClickListener {

        override fun onClick(v: View) {

            //需要执行的操作，可能是打开一个页面之类的
            //控制判断当前用户是否已经登录
            val util = MallUserSPUtil.util
            if (util == null || !util.isUserLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                (context as Activity).overridePendingTransition(R.anim.activity_open_pop_enter, R.anim.activity_open_pop_exit)
                return
            }

            //不要影响原有的点击事件机制
            origin?.onClick(v)
        }
    }

    fun removeCookie(context: Context) {
        try {
            // The sync manager is created before its getInstance is used, and sync flushes the
            // removal of every cookie.
            CookieSyncManager.createInstance(context)
            val mCookieManager = CookieManager.getInstance()
            mCookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
