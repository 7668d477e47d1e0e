/*
 * Holds one bridge request: the action name, its payload and the names of the promise callbacks to
 * settle.
 */
package com.torbelor.donghang.oaz6.model;

import com.google.gson.annotations.Expose;

public class BridgeMessageModel {
   @Expose
   private String action;//调用的资源名
   @Expose
   private Object callbackData; //回调函数
   private Object data; //数据
   @Expose
   private String resolve; //执行完后Promise的回调（jsbridge）
   /**
    * Name of the promise callback to reject, the counterpart of resolve.
    */
   @Expose
   private String reject;

   public String getAction() {
      return action;
   }

   public void setAction(String action) {
      this.action = action;
   }

   public Object getData() {
      return data;
   }

   public void setData(Object data) {
      this.data = data;
   }

   public String getResolve() {
      return resolve;
   }

   public void setResolve(String resolve) {
      this.resolve = resolve;
   }

   public String getReject() {
      return reject;
   }

   public void setReject(String reject) {
      this.reject = reject;
   }

   public Object getCallbackData() {
      return callbackData;
   }

   public void setCallbackData(Object callbackData) {
      this.callbackData = callbackData;
   }
}
