/*
 * Implemented once per handler name; the handler answers the page by calling function.onCallBack.
 */
package com.torbelor.donghang.oaz6.view.jsbridge;

/**
 * 处理页面发来的一条消息
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
