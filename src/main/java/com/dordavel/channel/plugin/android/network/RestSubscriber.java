/*
 * Adapts an RxJava subscriber to two callbacks. Each emitted value goes to onSuccess, each error
 * is turned into a RetrofitException before reaching onError, and completion is ignored.
 */
package com.dordavel.channel.plugin.android.network;

import androidx.annotation.NonNull;

import com.dordavel.rx.Subscriber;

/**
 * Receives the result of one server call on the main thread.
 */
public abstract class RestSubscriber<T> extends Subscriber<T> {

    public abstract void onError(RetrofitException e);

    public abstract void onSuccess(@NonNull T value);

    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        onError(RetrofitException.from(e));
    }

    @Override
    public void onCompleted() {
    }
}
