/*
 * Supplies a reusable Transformer for compose() that makes the upstream subscribe on the io
 * scheduler and deliver its items on the Android main thread.
 */
package com.torbelor.donghang.oaz6.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RxJava 线程切换
 */
public final class RxHelp {

    private RxHelp() {
    }

    /**
     * 在 io 线程请求,在主线程回调
     */
    public static <T> Observable.Transformer<T, T> onlineSchedule() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves the subscription work off the caller's thread; observeOn moves
                // only the callbacks that follow it.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
