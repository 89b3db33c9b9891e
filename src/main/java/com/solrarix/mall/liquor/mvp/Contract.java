/*
 * Pairs a screen that takes any parsed reply through one callback with a presenter that fetches
 * it; the view is attached before requests and detached when the screen goes away.
 */
package com.solrarix.mall.liquor.mvp;

import java.io.File;
import java.util.Map;

/**
 * MVP contract of the Java screens.
 */
public interface Contract {

    interface View {
        /**
         * Receives whatever bean class the request named, so the screen tells replies apart by
         * type.
         */
        void view(Object result);
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void getPresenter(String url, Map<String, Object> params, Class<?> cls);

        void postPresenter(String url, Map<String, Object> queryMap, Map<String, Object> formMap, Class<?> cls);

        /**
         * Uploads a file with extra form fields; no result class is passed, since the
         * implementation fixes it.
         */
        void headIcon(String url, Map<String, Object> params, File file);
    }
}
