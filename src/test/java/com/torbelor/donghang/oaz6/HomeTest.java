/*
 * Tests the home screen while a local HTTP backend runs on port 8090, served from stubs/server.
 * The server is started before each test and stopped after it. home() is shared with
 * HotUpdateTest: it marks the agreement accepted, grants phone-state and storage permissions
 * through Robolectric's shadow application, launches, and checks that HomeActivity is on top.
 * Bridge tests send an action through host.page and compare what the page received in
 * host.pageLog. Other tests cover splash and ad timing, leaving with a double back press,
 * relaunching and rotation.
 */
package com.torbelor.donghang.oaz6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbelor.donghang.oaz6.activity.AuthenticationCameraActivity;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Home screen: the H5 page, its bridge calls, splash and ad, back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HttpServer backend;
    private AppHost host;

    /** An agreed, permitted app at its home screen, with the backend stand-in up. */
    static AppHost home(AppHost host) {
        SpUtil.setBoolean("IS_OK_AGREEMENT", true);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
        assertTrue(host.top() instanceof HomeActivity);
        return host;
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before home() launches the app, so requests made during launch
        // already have a server to answer them.
        backend = BackendServer.start(8090, new File("stubs/server"));
        host = home(new AppHost());
        // Drops the messages sent during launch, so each test compares only the replies to its own
        // actions.
        host.pageLog.clear();
    }

    @After
    public void tearDown() {
        backend.stop(0);
    }

    /**
     * Copies the log right after the action and then empties it. Each call therefore returns only
     * that action's replies, even when several actions run in one test.
     */
    private List<String> page(String action, String data) {
        host.page(action, data);
        List<String> got = new ArrayList<>(host.pageLog);
        host.pageLog.clear();
        return got;
    }

    @Test
    public void actionAnsweredAtOnce() {
        // setToken is answered right away with a success callback that names the action in its
        // action, resolve and reject fields. The token is stored under the token key.
        assertEquals("[bridgeSuccessCallback {\"action\":\"setToken\",\"resolve\":\"setToken\",\"reject\":\"setToken\"}]",
                page("setToken", "t1").toString());
        assertEquals("t1", SpUtil.getString("token", ""));
    }

    @Test
    public void actionAnsweredWhenItsResultIsPosted() {
        // getVersion's success reply also carries callbackData, here 1.0.0.15.
        assertEquals("[bridgeSuccessCallback {\"action\":\"getVersion\",\"callbackData\":\"1.0.0.15\","
                + "\"resolve\":\"getVersion\",\"reject\":\"getVersion\"}]", page("getVersion", "").toString());
    }

    @Test
    public void unknownActionFails() {
        // An action the bridge does not know gets a fail callback with the same three fields and
        // no callbackData.
        assertEquals("[bridgeFailCallback {\"action\":\"noSuchAction\",\"resolve\":\"noSuchAction\",\"reject\":\"noSuchAction\"}]",
                page("noSuchAction", "").toString());
    }

    @Test
    public void splashHidesAfterThePageLoadsThenTheAdCountsDown() {
        HomeActivity home = (HomeActivity) host.top();
        // The splash image shows at launch and is hidden 1500 ms later, when the ad layout
        // appears. Its counter then reads 2s, 1s and 0s at each further second, and one more
        // second later the ad is hidden, 4500 ms after the first wait began.
        assertTrue(home.findViewById(R.id.main_imageview).isShown());
        host.waitFor(1500);
        assertFalse(home.findViewById(R.id.main_imageview).isShown());
        View ad = home.findViewById(R.id.main_layout);
        assertTrue(ad.isShown());
        TextView seconds = home.findViewById(R.id.main_second_textview);
        for (String shown : new String[]{"2s", "1s", "0s"}) {
            host.waitFor(1000);
            assertEquals(shown, seconds.getText().toString());
        }
        host.waitFor(1000);
        assertFalse(ad.isShown());
    }

    @Test
    public void doubleBackOnATabRootExits() {
        HomeActivity home = (HomeActivity) host.top();
        // Posts the load of the #/work route onto the web view's own queue, and settle() lets it
        // run. The back presses that follow then happen while a tab root is showing.
        home.findViewById(R.id.webview).post(() -> ((com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebView)
                home.findViewById(R.id.webview)).loadUrl("file:///android_asset/dist/index.html#/work"));
        host.settle();
        host.back();
        // The first back press only shows the exit toast and stays on HomeActivity. The second one
        // ends the app through System.exit, which AppHost.exits reports.
        assertTrue(host.screen().contains("toast: 再按一次退出应用"));
        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(AppHost.exits(host::back));
        assertTrue(home.isFinishing());

        // A new AppHost after the exit still reaches HomeActivity within 2000 ms, so the exit
        // leaves the app able to start again.
        AppHost again = new AppHost();
        again.launch();
        again.waitFor(2000);
        assertTrue(again.top() instanceof HomeActivity);
    }

    @Test
    public void homeOpenedAgainReactsOnce() {
        // The first home screen is finished and a second one launched. faceCollection must then
        // open exactly one AuthenticationCameraActivity, so the finished screen does not react to
        // the action as well.
        host.top().finish();
        host.settle();
        host.launch();
        host.page("faceCollection", "");
        assertEquals(1, host.activities().stream().filter(a -> a instanceof AuthenticationCameraActivity).count());
    }

    @Test
    public void turningThePhoneKeepsThePage() {
        Activity home = host.top();
        host.rotate();
        // The same activity object stays on top after rotation, so the page is not rebuilt.
        assertSame(home, host.top());
    }
}
