/*
 * Reply sink: the bridge creates one for each incoming request and stores one for each outgoing
 * call that wants an answer.
 */
package com.torbelor.donghang.oaz6.view.jsbridge;

/**
 * 接收对方对一条消息的回复
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
