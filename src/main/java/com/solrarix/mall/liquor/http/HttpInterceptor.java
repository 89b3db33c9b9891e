/*
 * OkHttp interceptor that adds the stored login token as a "token" header when one exists and the
 * request does not already set that header, then passes the request on.
 */
package com.solrarix.mall.liquor.http;

import android.text.TextUtils;

import com.solrarix.mall.liquor.MallUserSPUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the login token in the "token" header when the user has one.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        MallUserSPUtil util = MallUserSPUtil.Companion.getUtil();
        String token = util == null ? null : util.getUserToken();
        // A header set by the caller wins over the stored token.
        if (!TextUtils.isEmpty(token) && request.header("token") == null) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
