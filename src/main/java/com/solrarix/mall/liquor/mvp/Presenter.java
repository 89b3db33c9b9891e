/*
 * Implements the MVP presenter over the shared OkHttp client: each request method builds a URL
 * relative to the backend base, sends it asynchronously, parses the body with Gson into the
 * caller's bean class and posts the bean to the attached view on the main thread. GET puts params
 * in the query, POST splits query and form fields, and the upload sends a multipart form whose
 * reply is parsed as UploadImageBean. The view is held between attachView and detachView, and a
 * reply that arrives after detach is dropped.
 */
package com.solrarix.mall.liquor.mvp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.renvafen.utils.LogUtil;
import com.solrarix.mall.liquor.http.HttpFactory;
import com.solrarix.mall.liquor.model.UploadImageBean;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the backend's relative "app/..." URLs (same host and token as HttpApi), parses the reply
 * into the given bean class and hands it to the view on the main thread.
 */
public class Presenter implements Contract.Presenter {
    /**
     * Shared by all instances so callbacks from OkHttp's background threads can hop to the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Contract.View view;

    @Override
    public void attachView(Contract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void getPresenter(String url, Map<String, Object> params, Class<?> cls) {
        send(new Request.Builder().url(withQuery(url, params)).get().build(), cls);
    }

    @Override
    public void postPresenter(String url, Map<String, Object> queryMap, Map<String, Object> formMap, Class<?> cls) {
        FormBody.Builder form = new FormBody.Builder();
        if (formMap != null) {
            for (Map.Entry<String, Object> e : formMap.entrySet()) {
                // Null values are skipped rather than sent as the text null; the rest go through
                // String.valueOf, so 3 is sent as 3.
                if (e.getValue() != null) form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(withQuery(url, queryMap)).post(form.build()).build(), cls);
    }

    @Override
    public void headIcon(String url, Map<String, Object> params, File file) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        send(new Request.Builder().url(withQuery(url, null)).post(body.build()).build(), UploadImageBean.class);
    }

    private HttpUrl withQuery(String url, Map<String, Object> params) {
        // newBuilder resolves the relative url against the base URL, so a path like
        // app/file/upload lands under the base host and path.
        HttpUrl.Builder builder = HttpUrl.get(HttpFactory.baseUrl()).newBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder.build();
    }

    private void send(Request request, final Class<?> cls) {
        HttpFactory.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("request failed>>>" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is taken as a string here on the OkHttp
                // thread before parsing.
                String json = response.body() == null ? null : response.body().string();
                try {
                    // Gson returns null for a null or empty body, and that null is not delivered;
                    // malformed JSON ends in the catch below.
                    final Object bean = new Gson().fromJson(json, cls);
                    MAIN.post(() -> {
                        // The view is checked when the runnable runs, not when the reply arrived,
                        // so a detach in between drops the result.
                        if (view != null && bean != null) view.view(bean);
                    });
                } catch (Exception e) {
                    LogUtil.e("parse failed>>>" + e);
                }
            }
        });
    }
}
