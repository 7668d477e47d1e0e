/*
 * Forwards both file chooser entry points of the SDK WebView to an OpenFileChooserCallBack, which
 * receives the ValueCallback it must answer with the chosen URIs.
 */
package com.torbelor.donghang.oaz6.view.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 把页面的文件选择（input type=file）交给 OpenFileChooserCallBack
 */
public class BridgeWebChromeClient extends WebChromeClient {

    private OpenFileChooserCallBack callBack;

    public BridgeWebChromeClient(Context context, OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The single-URI path passes on only the accept type; capture is dropped.
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callBack.showFileChooserCallBack(filePathCallback, fileChooserParams);
        // Returning true tells the engine the chooser is handled here, so filePathCallback is
        // answered by the callback's owner rather than by default handling.
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, FileChooserParams params);
    }
}
