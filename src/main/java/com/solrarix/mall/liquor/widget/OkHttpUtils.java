/*
 * Runs GET requests on a shared OkHttp client and hands each result to a ResultCallback on the
 * main thread. The target type comes from the callback subclass's generic argument, and Gson
 * parses the response body into it on OkHttp's worker thread. Every failure path goes through
 * fail(), so exactly one of onSuccess or onFailure is posted per request: a bad URL, a network
 * error, a non-2xx status or a parse error.
 */
package com.solrarix.mall.liquor.widget;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET of a JSON bean. The answer is parsed with Gson into the callback's type argument and
 * delivered on the main thread. When the system property mall.api.url is set (the server the
 * app's HttpFactory uses), the request goes to that server with the same path and query.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    public abstract static class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            // Only a subclass that names a concrete type, such as an anonymous new
            // ResultCallback<Bean>(){}, exposes its type argument; otherwise Gson parses into
            // Object.class.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
        }

        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    public static <T> void get(String url, final ResultCallback<T> callback) {
        Request request;
        try {
            // Request.Builder rejects a malformed URL with IllegalArgumentException, which is
            // reported through the callback instead of being thrown to the caller.
            request = new Request.Builder().url(serverUrl(url)).build();
        } catch (IllegalArgumentException e) {
            fail(callback, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read and parsed on OkHttp's thread; only the delivery is posted
                    // to the main looper.
                    final T result = GSON.fromJson(response.body().string(), callback.mType);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e);
                } finally {
                    // Closing in finally frees the connection on both the success path and the
                    // error path.
                    response.close();
                }
            }
        });
    }

    /**
     * Keeps the request's path and query but swaps in the configured server. If the property is
     * unset or either URL fails to parse, the URL is returned unchanged.
     */
    private static String serverUrl(String url) {
        String base = System.getProperty("mall.api.url");
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl server = base == null ? null : HttpUrl.parse(base);
        if (target == null || server == null) {
            return url;
        }
        String query = target.encodedQuery();
        return server.resolve(target.encodedPath().substring(1) + (query == null ? "" : "?" + query)).toString();
    }

    private static void fail(final ResultCallback<?> callback, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
