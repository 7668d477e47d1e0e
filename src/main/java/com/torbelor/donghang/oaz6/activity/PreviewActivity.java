/*
 * Shows a web page in an X5 WebView, taking the page title and address from the intent's "title"
 * and "url" extras. BaseActivity calls initView, which wires the back control, applies the
 * settings in init, installs a client that keeps links in this view and patches each finished
 * page, then loads the address. Orientation changes resize the title bar.
 */
package com.torbelor.donghang.oaz6.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.annotation.ActivityInject;
import com.torbelor.donghang.oaz6.base.BaseWebViewActivity;
import com.torbelor.donghang.oaz6.utils.MeasureUtil;
import com.tencent.smtt.sdk.WebViewClient;

@ActivityInject(contentViewId = R.layout.activity_browser,
        toolBarNavigationIcon = R.drawable.ic_back)
public class PreviewActivity extends BaseWebViewActivity {
    private String title;
    private String url;
    private FrameLayout toolbar;
    private TextView titleTextView;
    /**
     * Script run after each page load: it sets the content of every meta tag named viewport to an
     * empty string, which clears the page's own viewport rules.
     */
    private String javascript = " var meta = document.getElementsByTagName(\"meta\");\n" +
            "        if (meta) {\n" +
            "            for (let i = 0; i < meta.length; i++) {\n" +
            "                if (meta[i].name == \"viewport\") {\n" +
            "                    meta[i].content = \"\"\n" +
            "                }\n" +
            "            }\n" +
            "        }";


    @Override
    public void initView() {
        super.initView();
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.browser_toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Settings are applied before any URL is loaded, so the first page already uses them.
        init();
        if(!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                // Every navigated address is loaded in this same view, and returning true keeps
                // links from leaving the activity.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Runs after every finished page, including links followed inside the view, so
                // each page gets its viewport tags cleared.
                webView.loadUrl("javascript:" + javascript);
            }
        });
        // With no address, the web view is hidden rather than left empty.
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }else {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Enables JavaScript, which the injected script needs. Allows pinch zoom without on-screen
     * buttons and lays pages out at wide-viewport overview scale. On Android 5.0 and later, blocks
     * insecure content on secure pages.
     */
    private void init() {
        webView.setDrawingCacheEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        com.tencent.smtt.sdk.WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NORMAL);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setDefaultZoom(com.tencent.smtt.sdk.WebSettings.ZoomDensity.FAR);
        setting.setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            // Portrait sets the title bar to 70dp and landscape to 50dp, converted to pixels by
            // MeasureUtil.dip2px. Any other orientation value leaves the height unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                //竖屏
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        MeasureUtil.dip2px(this,70));
                toolbar.setLayoutParams(params);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                //横屏
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        MeasureUtil.dip2px(this,50));
                toolbar.setLayoutParams(params);
            }
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly, even if the web view has earlier pages in its history.
        finish();
    }
}
