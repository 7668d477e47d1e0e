/*
 * Immutable pair of an action name and a data string. AudioRecorder posts instances of it with
 * "startRecord" and "stopRecord" as the action.
 */
package com.torbelor.donghang.oaz6.model;

/**
 * 异步回调结果：action 为 JS 调用的方法名，data 为返回给页面的数据
 */
public class ResolveCallbackModel {

    private String action;

    private String data;

    public ResolveCallbackModel(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
