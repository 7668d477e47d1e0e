package com.lidroid.xutils.http.client;

/**
 * Replacement for xUtils' HttpRequest: only the method names the app passes to HttpUtils.send.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
