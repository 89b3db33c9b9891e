package com.solrarix.mall.liquor.cache;

import com.google.gson.Gson;
import com.solrarix.mall.liquor.base.RxSchedulers;
import com.solrarix.mall.liquor.model.HttpResult;

import java.lang.reflect.Type;

import io.reactivex.Observable;

/**
 * Cache, then network: emits the cached result (marked isCache) when there is one, then the
 * network result, off the main thread and delivered on it.
 */
public class RxCache {

    public static <T> Observable<HttpResult<T>> load(final String key, final Type type, Observable<HttpResult<T>> network) {
        Observable<HttpResult<T>> cached = Observable.create(emitter -> {
            String json = CacheManager.getInstance().getCache(key);
            if (json != null) {
                try {
                    HttpResult<T> result = new Gson().fromJson(json, type);
                    if (result != null) {
                        result.setCache(true);
                        emitter.onNext(result);
                    }
                } catch (Exception ignored) {
                    // an unreadable entry is skipped; the network result replaces it
                }
            }
            emitter.onComplete();
        });
        return (network == null ? cached : Observable.concat(cached, network)).compose(RxSchedulers.io_main());
    }
}
