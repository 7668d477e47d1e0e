/*
 * Connects a BridgeWebView's "bridgeMessage" calls to the methods of JavascriptParse and reports
 * their results back to the page. registerHandler decodes each JSON message, uses reflection to
 * find the JavascriptParse method whose name equals the action, and invokes it. Methods without
 * @ResolveInject get a success reply at once; annotated ones are parked in bridgeMap until an
 * event arrives on bus code 4727 (success) or 4729 (failure). The constructor makes the bus
 * subscriptions, and unregister must release them when the page is destroyed.
 */
package com.torbelor.donghang.oaz6.javascript;

import android.content.Context;
import android.text.TextUtils;

import com.torbelor.donghang.oaz6.annotation.ResolveInject;
import com.torbelor.donghang.oaz6.model.BridgeMessageModel;
import com.torbelor.donghang.oaz6.model.ResolveCallbackModel;
import com.torbelor.donghang.oaz6.utils.AudioRecorder;
import com.torbelor.donghang.oaz6.utils.GsonUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeHandler;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebView;
import com.torbelor.donghang.oaz6.view.jsbridge.CallBackFunction;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JavascriptHandler {

    private Context context;
    private BridgeWebView webView;
    private Map<String, BridgeMessageModel> bridgeMap;
    /**
     * Created once here and handed to every JavascriptParse. Each message gets a fresh
     * JavascriptParse, yet a recording begun by startRecord must be stopped by a later stopRecord
     * message.
     */
    private AudioRecorder audioRecorder;
    private Subscription resolveSubscription;
    private Subscription rejectSubscription;

    public JavascriptHandler(Context context, BridgeWebView webView) {
        this.context = context;
        this.webView = webView;
        audioRecorder = new AudioRecorder();
        bridgeMap = new HashMap<>();
        // Subscribing in the constructor means the bus listeners are live before registerHandler
        // can park any request.
        initObservable();
    }

    /**
     * rxBus 订阅
     */
    private void initObservable() {
        // Events on code 4727 complete pending requests with success. They are observed on the
        // main thread, where calls into the WebView must be made.
        resolveSubscription = Rxbus.getInstance().register(4727)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {


                        // When nothing is pending, the event is dropped.
                        if (bridgeMap.size() > 0) {
                            // A ResolveCallbackModel targets one request by action. For example,
                            // ("getVersion", versionName) removes the getVersion entry and sends
                            // versionName as its callback data; an action with no entry is
                            // ignored.
                            if (o instanceof ResolveCallbackModel) {
                                BridgeMessageModel bridgeMessageModel = bridgeMap.remove(((ResolveCallbackModel) o).getAction());
                                if (bridgeMessageModel != null) {
                                    bridgeMessageModel.setCallbackData(((ResolveCallbackModel) o).getData());
                                    success(bridgeMessageModel);
                                }
                            } else {
                                // Any other object answers every pending request: each entry gets
                                // the same object as its data, and the map ends up empty. Removing
                                // through the iterator avoids a ConcurrentModificationException
                                // while walking the key set.
                                Iterator<String> iterator = bridgeMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    BridgeMessageModel bridgeMessageModel = bridgeMap.get(iterator.next());
                                    iterator.remove();
                                    bridgeMessageModel.setCallbackData(o);
                                    success(bridgeMessageModel);
                                }
                            }


                        }

                    }
                });


        // Code 4729 mirrors the resolve listener above but reports through fail.
        rejectSubscription = Rxbus.getInstance().register(4729)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                        if (bridgeMap.size() > 0) {
                            if (o instanceof ResolveCallbackModel) {
                                BridgeMessageModel bridgeMessageModel = bridgeMap.remove(((ResolveCallbackModel) o).getAction());
                                if (bridgeMessageModel != null) {
                                    bridgeMessageModel.setCallbackData(((ResolveCallbackModel) o).getData());
                                    fail(bridgeMessageModel);
                                }
                            } else {
                                Iterator<String> iterator = bridgeMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    BridgeMessageModel bridgeMessageModel = bridgeMap.get(iterator.next());
                                    iterator.remove();
                                    bridgeMessageModel.setCallbackData(o);
                                    fail(bridgeMessageModel);
                                }
                            }


                        }
                    }
                });


    }

    /**
     * 回调函数
     *
     * @param bridgeMessageModel
     */
    private void success(BridgeMessageModel bridgeMessageModel) {
        // The page only gets a callback when the message named a resolve function. The whole
        // model, callbackData included, is sent as JSON to the page's bridgeSuccessCallback
        // handler, and the page's reply is ignored.
        if (bridgeMessageModel == null || TextUtils.isEmpty(bridgeMessageModel.getResolve())) {
            return;
        }
        webView.callHandler("bridgeSuccessCallback", GsonUtil.toJson(bridgeMessageModel), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * 回调函数
     *
     * @param bridgeMessageModel
     */
    private void fail(BridgeMessageModel bridgeMessageModel) {
        // Works like success, but is gated on the reject field and sent to bridgeFailCallback.
        if (bridgeMessageModel == null || TextUtils.isEmpty(bridgeMessageModel.getReject())) {
            return;
        }
        webView.callHandler("bridgeFailCallback", GsonUtil.toJson(bridgeMessageModel), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * 取消总线订阅;页面销毁时调用
     */
    public void unregister() {
        // Both subscriptions are created in the constructor, so this must run once per instance to
        // stop bus events reaching this handler and its WebView after the page is gone.
        resolveSubscription.unsubscribe();
        rejectSubscription.unsubscribe();
    }

    /**
     * JSBridge注册
     */
    public void registerHandler() {
        webView.registerHandler("bridgeMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A new JavascriptParse per message means its share state lives only with the
                // message that created it, while the recorder is the shared one.
                BridgeMessageModel bridgeMessageModel = GsonUtil.fromJson(data, BridgeMessageModel.class);
                JavascriptParse javascriptParse = new JavascriptParse(context, webView, audioRecorder);
                boolean hasMethod = false;
                try {
                    // Methods are matched by name alone, so every declared method with the
                    // action's name is invoked; a mismatched parameter list makes invoke throw,
                    // which ends in fail.
                    Method[] methods = JavascriptParse.class.getDeclaredMethods();

                    for (Method method : methods) {
                        ResolveInject resolveInject = method.getAnnotation(ResolveInject.class);
                        // The request is parked before invoke, so the entry already exists when
                        // the method posts its answer to the bus.
                        if (resolveInject != null && bridgeMessageModel.getAction().equals(method.getName())) {
                            bridgeMap.put(bridgeMessageModel.getAction(), bridgeMessageModel);
                        }
                        if (bridgeMessageModel.getAction().equals(method.getName())) {
                            // The method always receives a String. String data is passed as is,
                            // and anything else is serialized back to JSON, so {"a":1} arrives as
                            // the text {"a":1}.
                            method.invoke(javascriptParse, (bridgeMessageModel.getData() instanceof String) ? bridgeMessageModel.getData().toString() : GsonUtil.toJson(bridgeMessageModel.getData()));
                            // Methods without @ResolveInject count as done once they return.
                            if (resolveInject == null) {
                                success(bridgeMessageModel);
                            }
                            hasMethod = true;
                        }
                    }

                    // An action that matches no method is reported through fail.
                    if (!hasMethod) {
                        fail(bridgeMessageModel);
                    }

                } catch (Exception e) {
                    // Exceptions thrown inside the invoked method arrive here wrapped in
                    // InvocationTargetException, so the page gets fail instead of success.
                    e.printStackTrace();
                    fail(bridgeMessageModel);
                }
            }
        });
    }


}
