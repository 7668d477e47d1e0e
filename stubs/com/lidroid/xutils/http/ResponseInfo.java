package com.lidroid.xutils.http;

/**
 * Replacement for xUtils' ResponseInfo: the answer handed to RequestCallBack.onSuccess.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
