/*
 * Stores app and user flags in one SharedPreferences file named by SP_NAME, keyed by the companion
 * constants: the first-run flag, the login flag, the user id, the token, and the search history as
 * a JSON string list. Every read and write goes through the getBoolean, getString, saveData and
 * clear methods inherited from BaseSPUtil. Search history is read, changed in memory and written
 * back whole on each save.
 */
package com.solrarix.mall.liquor

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.BaseSPUtil
import com.renvafen.utils.GsonUtil

/**
 * 用户相关操作的SharedPreferences数据存储工具类
 */
class MallUserSPUtil private constructor(context: Context, spName: String) : BaseSPUtil(context, spName) {

    //第一次启动存储相关====begin
    /** app是否是第一次运行 */
    val isFirstRun: Boolean
        get() = getBoolean(APP_FIRST_RUN, true)
    fun setFirstRun(isFirstRun: Boolean) = saveData(APP_FIRST_RUN, isFirstRun)

    /** 用户是否登录 */
    fun isUserLogin() = getBoolean(USER_IS_LOGIN)
    fun setUserLogin(isLogin: Boolean) = saveData(USER_IS_LOGIN, isLogin)

    /** 用户ID */
    val userId: String
        get() = getString(USER_ID, "temp")
    /**
     * When no id has been saved, userId reads back as "temp" rather than an empty string.
     */
    fun setUserId(userId: String?) = saveData(USER_ID, userId)

    /** 用户token */
    val userToken: String
        get() = getString(USER_TOKEN)
    fun setUserToken(userToken: String?) = saveData(USER_TOKEN, userToken)

    fun clearUserId() {
        clear(USER_ID)
    }

    fun clearUserToken() {
        clear(USER_TOKEN)
    }

    /**
     * The newest keyword goes first. When exactly 8 are stored, the oldest (the last) is dropped
     * before inserting. For example, 8 entries stay at 8 with the new one at index 0. A keyword
     * already present is added again.
     */
    fun saveSearchHistory(keyword: String?) {
        if (keyword == null || keyword.isEmpty()) return
        val history = getSearchHistory()
        // A parse failure (null) and an empty list both start a fresh one-element list.
        if (history == null || history.size == 0) {
            val list = ArrayList<String>()
            list.add(keyword)
            saveData(SEARCH_HISTORY, GsonUtil.getInstance().toJson(list))
        } else {
            if (history.size == 8) {
                history.removeAt(history.size - 1)
            }
            history.add(0, keyword)
            saveData(SEARCH_HISTORY, GsonUtil.getInstance().toJson(history))
        }
    }

    fun getSearchHistory(): ArrayList<String>? {
        // A missing key reads as "[]", which parses to an empty list. Malformed JSON is logged and
        // the method returns null.
        val json = getString(SEARCH_HISTORY, "[]")
        try {
            val type = object : TypeToken<ArrayList<String>>() {

            }.type
            return GsonUtil.getInstance().fromJson<ArrayList<String>>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 清空搜索记录
     */
    fun clearSearchHistory() {
        clear(SEARCH_HISTORY)
    }

    companion object {
        private val SP_NAME = "mall_user_prefs"

        //app第一次启动
        private val APP_FIRST_RUN = "is_first_run"

        //用户是否登录
        private val USER_IS_LOGIN = "user_is_login"

        //用户ID
        private val USER_ID = "user_id"

        //USER Token
        private val USER_TOKEN = "user_token"

        //搜索历史记录
        private val SEARCH_HISTORY = "search_history"

        var util: MallUserSPUtil? = null
            /**
             * The getter ignores the backing field and builds a new instance from
             * MallApplication.getInstance() on every read, so assigning util does not change what
             * is returned.
             */
            @JvmName("util") get() = MallUserSPUtil(MallApplication.getInstance(), SP_NAME)

        fun getUtil() = util
    }
    //第一次启动存储相关====end
}
