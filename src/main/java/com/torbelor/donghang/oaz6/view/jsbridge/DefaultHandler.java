/*
 * Answers every message with an empty reply and ignores its data; BridgeWebView uses it for any
 * handler name with no registered handler.
 */
package com.torbelor.donghang.oaz6.view.jsbridge;

/**
 * 页面发来未指定 handler 名的消息时的处理：回复空字符串
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
