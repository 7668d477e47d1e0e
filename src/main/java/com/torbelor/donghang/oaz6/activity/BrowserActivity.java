/*
 * Shows the page from the "url" extra in the WebView provided by BaseWebViewActivity, with a back
 * button, in-page link handling and web geolocation prompts. initView first asks for fine and
 * coarse location and loads the URL either way, so a denial only adds a toast. Links using http or
 * https stay in the same WebView. The page title becomes the toolbar title, and each page's
 * location request is answered by the user through a dialog.
 */
package com.torbelor.donghang.oaz6.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.annotation.ActivityInject;
import com.torbelor.donghang.oaz6.base.BaseWebViewActivity;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Description ：内容浏览
 */
@ActivityInject(contentViewId = R.layout.activity_browser)
public class BrowserActivity extends BaseWebViewActivity {

    @Override
    public void initView() {
        super.initView();

        // init runs before the permission request, so the clients and back handler are set before
        // any page can load.
        init();

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this
                , permissions
                , new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        String url = getIntent().getStringExtra("url");
                        // A null or empty url leaves the WebView blank.
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        Toast.makeText(BrowserActivity.this, "请开启定位权限", Toast.LENGTH_SHORT).show();

                        String url = getIntent().getStringExtra("url");
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        }
                    }
                });
    }

    private void init() {
        findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back walks the WebView history first and closes the activity only when there is
                // none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

            }
        });

        //处理跳界面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url:" + url);
                // Only http and https are reloaded in place. Because true is returned for every
                // URL, any other scheme, such as tel:, is neither loaded nor handed to another
                // app.
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    view.loadUrl(url);
                }
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The toolbar shows the title of whatever page is loaded.
                setToolbarCenterTitle(title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                // The user is asked for each origin, and the final false keeps no answer for later
                // requests.
                new AlertDialog.Builder(BrowserActivity.this)
                        .setMessage(origin + " 请求获取您的位置")
                        .setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, so the user must pick one of the
                                // two buttons to answer the page's request.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
    }
}
