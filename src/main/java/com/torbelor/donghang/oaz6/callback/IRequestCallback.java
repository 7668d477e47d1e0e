/*
 * Contract for a typed request result: success with a value, an error with a message, and a
 * separate completion hook.
 */
package com.torbelor.donghang.oaz6.callback;

/**
 * 网络请求回调
 */
public interface IRequestCallback<T> {
    void requestSuccess(T t);

    void requestError(String message);

    void requestComplete();
}
