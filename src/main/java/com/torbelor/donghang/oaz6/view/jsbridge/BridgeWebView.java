/*
 * Hosts the H5 page and runs a queue-based message bridge between it and Java. Outgoing messages,
 * from callHandler and from replies, wait in outQueue until the page pulls them through
 * AndroidBridge.fetch after a _fetchQueue call. That call is made only once the page has finished
 * loading and the bridge script has been injected. Incoming messages arrive through
 * AndroidBridge.send, move to the main thread, and either complete a pending callback by
 * responseId or go to the handler registered under handlerName, falling back to defaultHandler.
 */
package com.torbelor.donghang.oaz6.view.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torbelor.donghang.oaz6.utils.FileUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 承载 H5 页面的 WebView，页面与原生通过 JS 桥互相调用。
 * 页面一侧由 assets/WebViewJavascriptBridge.js 提供 window.WebViewJavascriptBridge（页面加载完成后注入）：
 * 页面调用 AndroidBridge.send(json) 发消息给原生；原生把消息放入队列后调用
 * WebViewJavascriptBridge._fetchQueue()，页面再通过 AndroidBridge.fetch() 取走。
 * 消息为 JSON：{handlerName, data, callbackId} 或回复 {responseId, responseData}。
 */
public class BridgeWebView extends WebView {

    public static final String BRIDGE_NAME = "AndroidBridge";

    private static final String BRIDGE_JS = "WebViewJavascriptBridge.js";

    /**
     * Filled by registerHandler and read in receive, which runs only on the main thread through
     * post.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    /**
     * One-shot: an entry is removed when its reply arrives, so a second reply with the same id is
     * ignored.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();

    private BridgeHandler defaultHandler = new DefaultHandler();

    /** 发往页面、等待页面取走的消息 */
    private final List<String> outQueue = new ArrayList<>();

    /**
     * Set false by every loadUrl that is not javascript: and true in onPageFinished; while false,
     * send only queues.
     */
    private boolean pageLoaded = false;

    /**
     * Counter inside each callback id; together with the time it keeps ids distinct even for two
     * calls in the same millisecond, e.g. java_cb_3_… and java_cb_4_….
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /**
     * 调用页面注册的 handler；页面未加载完成时先排队，加载完成后送出。
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(message.toString());
    }

    private void send(String message) {
        // Locked because fetch reads and clears the queue on the JavaScript interface thread while
        // send adds to it on the main thread.
        synchronized (outQueue) {
            outQueue.add(message);
        }
        // Before the page has loaded the message only waits; the fetch triggered in onPageFinished
        // delivers it.
        if (pageLoaded) {
            evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
        }
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs run script in the current page, so the bridge stays usable; any other
        // URL starts a page without the injected script.
        if (!url.startsWith("javascript:")) {
            pageLoaded = false;
        }
        super.loadUrl(url);
    }

    /**
     * 处理页面发来的一条消息（主线程）
     */
    private void receive(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String responseId = message.optString("responseId", null);
            // A responseId marks the page's reply to an earlier callHandler, and such a message
            // never reaches a handler.
            if (responseId != null) {
                CallBackFunction callBack = responseCallbacks.remove(responseId);
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData", null));
                }
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            // Built for every request; when the page sent no callbackId, calling it does nothing,
            // so handlers may always reply.
            CallBackFunction responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send(response.toString());
                }
            };
            // A missing handlerName reads as the empty string and, like any name with no
            // registered handler, falls to defaultHandler; with a null defaultHandler the message
            // is dropped.
            BridgeHandler handler = messageHandlers.get(message.optString("handlerName"));
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(message.optString("data", null), responseFunction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readBridgeScript() {
        try (InputStream in = getContext().getAssets().open(BRIDGE_JS)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(in, out);
            // Returns the whole asset as UTF-8 text; on a read error it returns an empty script,
            // so the page then lacks the bridge object.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 页面可调用的原生对象（window.AndroidBridge）
     */
    private class BridgeInterface {

        @JavascriptInterface
        public void send(final String message) {
            // JavaScript interface methods are called on a background thread, so the message is
            // posted to the view's main thread before receive touches the maps.
            post(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }

        @JavascriptInterface
        public String fetch() {
            synchronized (outQueue) {
                JSONArray messages = new JSONArray();
                // Each queued string is parsed back into an object so the page gets one JSON
                // array; a string that fails to parse is left out yet still cleared.
                for (String message : outQueue) {
                    try {
                        messages.put(new JSONObject(message));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                outQueue.clear();
                return messages.toString();
            }
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script must run before the _fetchQueue call, which uses the object it defines;
            // pageLoaded is set in between so any send from now on triggers its own fetch.
            evaluateJavascript(readBridgeScript(), null);
            pageLoaded = true;
            evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
            // H5 页面加载完成
            Rxbus.getInstance().post(4640, true);
        }
    }
}
