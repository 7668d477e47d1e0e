package com.lidroid.xutils.http;

/**
 * Replacement for xUtils' RequestParams. The app passes it empty (the query is in the URL), so it holds nothing.
 */
public class RequestParams {
}
