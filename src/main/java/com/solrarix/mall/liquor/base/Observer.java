/*
 * Callback that LiveData invokes on the main thread with each value set.
 */
package com.solrarix.mall.liquor.base;

/**
 * LiveData callback.
 */
public interface Observer<T> {
    void onChange(T t);
}
