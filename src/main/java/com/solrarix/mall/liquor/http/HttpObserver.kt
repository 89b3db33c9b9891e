/*
 * Receives RxJava streams of HttpResult and sends each outcome to HttpHandler's onHandleSuccess or
 * onHandleError. A successful first-page result is stored in CacheManager as JSON under the given
 * key. A live 401 while the user is logged in posts user_logout on RxBus instead of reporting an
 * error. Transport failures are mapped to a message by exception type, or to a no-network dialog
 * when offline.
 */
package com.solrarix.mall.liquor.http

import android.app.Activity
import android.content.Context

import com.google.gson.JsonParseException
import com.hyphenate.exceptions.HyphenateException
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.NetworkUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.cache.CacheManager
import com.solrarix.mall.liquor.model.HttpResult

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.json.JSONException

import retrofit2.HttpException

abstract class HttpObserver<T> constructor() : HttpHandler<T>(), Observer<HttpResult<T>>, Disposable {
    protected var disposable: Disposable? = null
    private var isCache: Boolean = false
    private var key: String? = null

    /**
     * Only this constructor turns caching on; the no-argument constructor leaves isCache false and
     * key null.
     */
    constructor(isFirstPage: Boolean, cacheKey: String) : this() {
        isCache = isFirstPage
        this.key = cacheKey
    }

    override fun isDisposed(): Boolean {
        // Reports disposed until onSubscribe has supplied a Disposable.
        return disposable?.isDisposed ?: true
    }

    override fun dispose() {
        disposable?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(result: HttpResult<T>?) {
        if (result == null) {
            onHandleError("返回内容为空")
            return
        }
        if (result.isSuccess) {
            if (isCache) {
                // Serializes the whole result, including code and msg, not just data.
                val json: String = GsonUtil.getInstance().toJson(result)
                CacheManager.getInstance().putCache(key, json)
            }
            onHandleSuccess(result.data as T, result.isCache)
        } else {
            // Cached results skip this check, so a stored 401 never logs the user out; a null util
            // or a logged-out user falls through to onHandleError.
            if (!result.isCache && "401" == result.code) {
                val spUtil = MallUserSPUtil.getUtil()
                if (spUtil?.isUserLogin() ?: false) {
                    RxBus.getDefault().post("user_logout")
                    return
                }
            }
            onHandleError(result.msg)
        }
    }

    override fun onError(e: Throwable) {
        val context: Context? = MallApplication.getInstance()
        var errInfo: String? = null

        if (NetworkUtil.isNetWorkConnected(context)) {
            // With a connection, the exception type picks the message; for example, an HTTP 404
            // gives "HTTP 404" followed by the response's status message.
            when (e) {
                is SocketTimeoutException -> {
                    errInfo = context?.getString(R.string.message_server_timeout)
                }
                is JsonParseException,
                is JSONException -> {
                    errInfo = context?.getString(R.string.message_data_unavailable)
                }
                is UnknownHostException,
                is ConnectException ->
                    errInfo = context?.getString(R.string.message_network_un_smooth)
                is HttpException -> {
                    errInfo = "HTTP ${e.code()} ${e.message()}"
                }
                is HyphenateException -> {
                    errInfo = e.description
                }
                else -> {
                    errInfo = context?.getString(R.string.message_server_unavailable)
                }
            }
        } else {
            // Offline with an activity on screen, the dialog takes the place of the message, so
            // onHandleError still runs but receives null.
            val activity: Activity? = MallApplication.getInstance()?.currentActivity
            if (activity != null) {
                UIUtils.showNoNetDialog(activity)
            } else {
                errInfo = context?.getString(R.string.message_network_unavailable)
            }
        }
        onHandleError(errInfo)
    }

    /**
     * Success and errors are handled entirely in onNext and onError, so completion needs no work.
     */
    override fun onComplete() {

    }
}
