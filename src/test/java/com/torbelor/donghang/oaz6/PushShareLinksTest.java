/*
 * Tests the services the home page reaches through bridge actions, and the push broadcasts. The
 * push tests check alias, tags, stop and resume, the badge, and notifications, including one
 * opened while no screen is running. Other tests cover sharing to WeChat, the in-app browser and
 * its location prompt, PDF preview, cache clearing, and a login code handed back by another app.
 * The last test checks that CommonAdapter binds a row. Each test except that one first reaches the
 * home screen through the consent dialog, using a host of its own. The tests check the results
 * through SpUtil, the push and share SDK getters, Robolectric shadows, and the page log.
 */
package com.torbelor.donghang.oaz6;

import static com.torbelor.donghang.oaz6.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.activity.BrowserActivity;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.activity.PreviewActivity;
import com.torbelor.donghang.oaz6.base.CommonAdapter;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.utils.ViewHolder;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Push, badge, share, links, preview, cache and login code, as the page and the push service use them. */
@RunWith(RobolectricTestRunner.class)
public class PushShareLinksTest {

    private final AppHost host = new AppHost();

    /**
     * Goes through the consent dialog and the permission grant, then returns whatever activity is
     * on top, normally HomeActivity.
     */
    private Activity home() {
        host.launch();
        host.click("同意");
        host.grantAll();
        return host.top();
    }

    /**
     * The log is never cleared in this class, so this checks every message since the host started.
     */
    private boolean pageGot(String fragment) {
        for (String message : host.pageLog) {
            if (message.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    private BridgeWebView webView() {
        // Finds the first BridgeWebView in the top activity's view tree, so it follows whichever
        // screen is in front.
        return AppHost.find(host.top().getWindow().getDecorView(), BridgeWebView.class);
    }

    private static File file(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Creates an empty file, making parent folders as needed, so the clearing actions have
        // something to delete. The stream is closed at once.
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void pushAliasAndTagsReachTheService() {
        home();
        host.page("jpushRegister", "1.2e3");
        host.page("jpushRegisterTag", "a,b");
        // The alias data 1.2e3 reaches the service as 1200, so it is read as a number rather than
        // kept as text.
        assertEquals("1200", JPushInterface.getAlias());
        // Tag data is split at commas. The empty string sent later clears all tags rather than
        // adding an empty one.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), JPushInterface.getTags());
        host.page("jpush", "false");
        // jpush false stops push and true resumes it.
        assertTrue(JPushInterface.isPushStopped());
        host.page("jpush", "true");
        assertFalse(JPushInterface.isPushStopped());
        host.page("jpushRegisterTag", "");
        assertTrue(JPushInterface.getTags().isEmpty());
    }

    @Test
    public void receivedNotificationRaisesTheBadgeAndAMessageIsShown() {
        home();
        host.push("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{}");
        host.push("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{}");
        // Each received notification adds one to both the launcher badge and the num preference,
        // so two give 2.
        assertEquals(2, AppHost.badge());
        assertEquals(2, SpUtil.getInt("num"));
        host.push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "会议改到三点");
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("oaz6", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("会议改到三点", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void openedNotificationReachesThePageOnceLoaded() {
        // The home screen is finished before the open broadcast, so the broadcast itself must
        // start HomeActivity. openJpush with the extra only reaches the page after a 1500 ms wait,
        // once the page has loaded.
        home().finish();
        host.settle();
        host.push("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"id\":7}");
        assertTrue(host.top() instanceof HomeActivity);
        host.waitFor(1500);
        assertTrue(host.pageLog.toString(), pageGot("openJpush {\"id\":7}"));
    }

    @Test
    public void badgeFollowsThePage() {
        home();
        host.page("noReadCount", "5");
        // noReadCount sets the badge and num to the given count. Empty data resets both to 0.
        assertEquals(5, AppHost.badge());
        assertEquals(5, SpUtil.getInt("num"));
        host.page("noReadCount", "");
        assertEquals(0, AppHost.badge());
        assertEquals(0, SpUtil.getInt("num"));
    }

    @Test
    public void shareCompletes() {
        home();
        // The url is relative and gets GlobalSettings.SHARE_URL in front of it. With an empty logo
        // some image data is still sent.
        host.page("share", "{\"url\":\"#/news/1\",\"title\":\"通知\",\"content\":\"明天放假\",\"logo\":\"\"}");
        host.click("微信好友");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        ArrayList<View> popup = new ArrayList<>();
        for (View window : host.windows()) {
            window.findViewsWithText(popup, "微信好友", View.FIND_VIEWS_WITH_TEXT);
        }
        // After the share the popup is gone from every window.
        assertTrue(popup.isEmpty());
        Platform.ShareParams sent = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
        assertEquals("通知", sent.getTitle());
        assertEquals("明天放假", sent.getText());
        assertEquals(GlobalSettings.SHARE_URL + "#/news/1", sent.getUrl());
        assertNotNull(sent.getImageData());
    }

    @Test
    public void linkOpensInTheBrowserAndAPreview() {
        home();
        // openUrlAPP opens BrowserActivity. The address is only loaded after the location
        // permission is granted.
        host.page("openUrlAPP", "https://example.com/");
        assertTrue(host.top() instanceof BrowserActivity);
        host.grantAll();
        assertEquals("https://example.com/", webView().getUrl());
        android.webkit.WebView inner = (android.webkit.WebView) webView().getView();
        // A title reported by the page's chrome client becomes the toolbar title.
        shadowOf(inner).getWebChromeClient().onReceivedTitle(inner, "Example");
        assertEquals("Example", ((TextView) host.top().findViewById(R.id.toolbar_title)).getText().toString());
        // the page's location request waits for the user, and the answer is not kept
        host.geolocation("https://example.com/");
        assertFalse(pageGot("geolocation"));
        host.click("允许");
        // The page's location callback gets the origin, allow=true and retain=false once the user
        // taps allow.
        assertTrue(pageGot("geolocation https://example.com/ allow=true retain=false"));
        host.click("返回");
        assertTrue(host.top() instanceof HomeActivity);

        host.page("preview", "{\"url\":\"https://example.com/a.pdf\",\"title\":\"合同\"}");
        // preview opens PreviewActivity with its title in the toolbar and a zoomable web view.
        // Without a url the web view is hidden.
        assertTrue(host.top() instanceof PreviewActivity);
        assertEquals("合同", ((TextView) host.top().findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(webView().isShown() && webView().getSettings().supportZoom());
        host.back();
        host.page("preview", "{\"title\":\"空\"}");
        assertFalse(webView().isShown());

        // the viewport script runs on the loaded page; an https page loads no http content
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent(app(), PreviewActivity.class)
                .putExtra("url", "https://example.com/a.pdf")).setup().get();
        inner = (android.webkit.WebView) AppHost.find(preview.getWindow().getDecorView(), BridgeWebView.class).getView();
        assertEquals("https://example.com/a.pdf", shadowOf(inner).getLastLoadedUrl());
        shadowOf(inner).getWebViewClient().onPageFinished(inner, "https://example.com/a.pdf");
        // Finishing the page load triggers a javascript: URL load. Mixed content is set to never
        // allowed.
        assertTrue(shadowOf(inner).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, inner.getSettings().getMixedContentMode());
    }

    @Test
    public void cacheActionsEmptyTheirPlaces() throws Exception {
        home();
        // clearCache empties the app's cache folder and shows the cleared toast. cleanCache
        // empties the image folder under GlobalSettings.APP_PATH and answers with callbackData
        // true.
        File cached = file(app().getCacheDir().getPath(), "img/a.png");
        host.page("clearCache", "");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        File stored = file(GlobalSettings.APP_PATH, "image/image.jpg");
        host.page("cleanCache", "");
        assertFalse(stored.exists());
        assertTrue(host.pageLog.toString(), pageGot("\"action\":\"cleanCache\",\"callbackData\":\"true\""));
    }

    @Test
    public void loginCodeReachesThePage() {
        home();
        host.page("getVersion", "");
        host.page("getLocation", "");
        // Simulates another app returning to HomeActivity with a code extra after getVersion and
        // then getLocation. Only one activity is left, so the existing home screen takes the
        // return.
        host.returnFromAnotherApp("code", "wx-71");
        assertEquals(1, host.activities().size());
        // the code answers the call still waiting, not one answered before
        assertTrue(host.pageLog.toString(), pageGot("\"action\":\"getLocation\",\"callbackData\":\"{\\\"type\\\":1,\\\"code\\\":\\\"wx-71\\\"}\""));
        assertFalse(pageGot("\"action\":\"getVersion\",\"callbackData\":\"{"));
    }

    @Test
    public void commonAdapterInflatesARow() {
        // Uses the launch screen only as a context, so no consent is needed.
        Activity screen = host.launch();
        CommonAdapter<String> adapter = new CommonAdapter<String>(screen, Arrays.asList("张三", "李四")) {
            @Override
            public void convert(ViewHolder holder, String item) {
                ((TextView) holder.getView().findViewById(R.id.app_down_text)).setText(item);
            }
        };
        adapter.setContentView(R.layout.dialog_app_down);
        // getView(1) inflates dialog_app_down and hands the second item to convert, which writes
        // it into app_down_text.
        View row = adapter.getView(1, null, new ListView(screen));
        assertEquals("李四", ((TextView) row.findViewById(R.id.app_down_text)).getText().toString());
    }
}
