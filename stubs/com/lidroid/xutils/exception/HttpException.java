package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils' HttpException: a failed request.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(String message) {
        super(message);
    }
}
