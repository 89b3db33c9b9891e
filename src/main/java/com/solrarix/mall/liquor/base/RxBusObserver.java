package com.solrarix.mall.liquor.base;

import com.renvafen.utils.LogUtil;

import io.reactivex.observers.DisposableObserver;

/**
 * Bus subscriber: an exception in onEvent is logged and the subscription stays alive.
 */
public abstract class RxBusObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            LogUtil.e("RxBus event failed>>>" + e);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e("RxBus error>>>" + e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onEvent(T t);
}
