package com.solrarix.mall.liquor.http;

/**
 * Result hooks of HttpObserver. Declared in Java so that overrides may take the values as
 * nullable or not.
 */
public abstract class HttpHandler<T> {

    public abstract void onHandleError(String errInfo);

    public abstract void onHandleSuccess(T data, boolean isCache);
}
