/*
 * Adapts an RxJava Observer to two callbacks: each onNext item goes to onSuccess, and subscription
 * and completion are ignored, so the Disposable is discarded.
 */
package com.obneno.kaoba.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口回调: 成功交给 onSuccess, 失败交给 onError(ApiException)
 */
public abstract class ApiObservable<T> implements Observer<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(ApiException e);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // The ApiException argument picks the abstract overload, so any Throwable reaches the
        // subclass wrapped with its message and cause.
        onError(new ApiException(e.getMessage(), e));
    }

    @Override
    public void onComplete() {
    }
}
