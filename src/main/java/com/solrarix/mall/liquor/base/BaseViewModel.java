/*
 * Base view model holding a context, two LiveData channels for error text and success payloads,
 * and a CompositeDisposable that collects request subscriptions until clear disposes them.
 */
package com.solrarix.mall.liquor.base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the request disposables and the common error/success data.
 */
public class BaseViewModel {
    protected Context context;
    public final LiveData<String> errorData = new LiveData<>();
    public final LiveData<Object> successData = new LiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BaseViewModel(Context context) {
        this.context = context;
    }

    public void addSubscribe(Disposable disposable) {
        if (disposable != null) disposables.add(disposable);
    }

    public void clear() {
        // Disposes every added subscription but leaves the composite usable for new ones.
        disposables.clear();
    }
}
