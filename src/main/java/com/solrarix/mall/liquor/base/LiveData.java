/*
 * Minimal observable holder: setValue stores the value and delivers it to every observer on the
 * main thread, directly when already on it and otherwise by posting. Observers are not given the
 * current value when they register.
 */
package com.solrarix.mall.liquor.base;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable value: setValue notifies the registered observers on the main thread.
 */
public class LiveData<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(final T value) {
        this.value = value;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(value);
        } else {
            // The lambda captures this value, so two quick posts deliver both values in order even
            // though the field keeps only the last.
            MAIN.post(() -> dispatch(value));
        }
    }

    private void dispatch(T value) {
        for (Observer<T> observer : observers) {
            observer.onChange(value);
        }
    }

    public void observe(Observer<T> observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }
}
