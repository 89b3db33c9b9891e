/*
 * Process-wide event bus: post pushes any object into a serialized PublishSubject and toObservable
 * filters it by type, so subscribers only get events posted after they subscribe. Subscribers
 * record disposables under an owner key with register and end them with unregister; reset disposes
 * every owner's subscriptions.
 */
package com.solrarix.mall.liquor.base;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus over a Subject; disposables are kept per subscriber.
 */
public class RxBus {
    private static volatile RxBus instance;
    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // Checked again inside the lock so two threads racing past the first check create
                // one bus; volatile makes the published instance visible.
                if (instance == null) instance = new RxBus();
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }

    public synchronized void register(Object subscriber, Disposable disposable) {
        CompositeDisposable composite = subscriptions.get(subscriber);
        if (composite == null) {
            composite = new CompositeDisposable();
            subscriptions.put(subscriber, composite);
        }
        composite.add(disposable);
    }

    public synchronized void unregister(Object subscriber) {
        CompositeDisposable composite = subscriptions.remove(subscriber);
        if (composite != null) composite.dispose();
    }

    public synchronized void reset() {
        for (CompositeDisposable composite : subscriptions.values()) composite.dispose();
        subscriptions.clear();
    }
}
