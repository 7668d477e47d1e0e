/*
 * Tests how the app places its H5 page in the folder given by CommonUtil.getFilePath, how it
 * replaces that page, and how it checks app versions. Requests go to an HTTP server on port 8090,
 * served either from stubs/server or from a temp folder the test builds. Most tests launch through
 * HomeTest.home, so the version check runs during launch. tearDown stops the server only if the
 * test started one. Download and unpack run off the main thread, so until() keeps settling the
 * host until a condition holds. A dialog counts as closed once the screen text lists no window.
 */
package com.torbelor.donghang.oaz6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.torbelor.donghang.oaz6.callback.IRequestCallback;
import com.torbelor.donghang.oaz6.http.entity.Version;
import com.torbelor.donghang.oaz6.model.VersionModel;
import com.torbelor.donghang.oaz6.utils.CommonUtil;
import com.torbelor.donghang.oaz6.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.BackendServer;

/** H5 attach and hot update, app version check and CheckUpdate, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    /**
     * Stays null in tests that run with no server, which is why tearDown checks it.
     */
    private HttpServer backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    private static File runtimeIndex() {
        // The page file the web view loads: dist/index.html under the app's file path.
        return new File(CommonUtil.getFilePath(AppHost.app()) + "dist/index.html");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Lets the download and unpack threads finish. */
    private static void until(AppHost host, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs at most 100 settle rounds and stops as soon as done returns true. The assert after
        // the loop fails the test if the condition still does not hold.
        for (int i = 0; i < 100 && !done.call(); i++) {
            host.settle();
        }
        assertTrue(done.call());
    }

    @Test
    public void firstRunAttachesTheBundledPageAndLoadsIt() throws Exception {
        AppHost host = HomeTest.home(new AppHost());
        // With no server, the first run copies the bundled page (marked H5 1.0.0) into the runtime
        // folder, and the web view loads it from there as a file URL. version_code is saved as 15.
        assertTrue(read(runtimeIndex()).contains("H5 1.0.0"));
        assertTrue(host.screen().contains("webview: file://" + runtimeIndex().getPath()));
        assertEquals(15, SpUtil.getInt("version_code"));
    }

    @Test
    public void hotUpdateReplacesThePageAndStoresItsVersion() throws Exception {
        backend = BackendServer.start(8090, new File("stubs/server"));
        AppHost host = HomeTest.home(new AppHost());
        // With the stub server up, launch already shows the prompt for hot update 1.0.1. Clicking
        // update downloads and unpacks until the runtime page becomes 1.0.1. Only then is
        // hot_version_code 1.0.1, and getHotUpdateVersion answers with that value.
        assertTrue(host.screen().contains("H5 热更新 1.0.1"));
        host.click("更新");
        until(host, () -> read(runtimeIndex()).contains("H5 1.0.1"));
        assertEquals("1.0.1", SpUtil.getString("hot_version_code", ""));
        host.pageLog.clear();
        host.page("getHotUpdateVersion", "");
        assertTrue(host.pageLog.get(0).contains("\"callbackData\":\"1.0.1\""));
    }

    @Test
    public void failedDownloadClosesTheUpdateDialog() throws Exception {
        // The server folder holds only data/versions.json, so the update it offers has no file to
        // download. The dialog closes and the page stays at 1.0.0.
        File dir = Files.createTempDirectory("backend").toFile();
        new File(dir, "data").mkdirs();
        Files.copy(new File("stubs/server/data/versions.json").toPath(), new File(dir, "data/versions.json").toPath());
        backend = BackendServer.start(8090, dir);
        AppHost host = HomeTest.home(new AppHost());
        host.click("更新");
        until(host, () -> !host.screen().contains("window:"));
        assertTrue(read(runtimeIndex()).contains("H5 1.0.0"));
    }

    @Test
    public void failedCopyClosesTheUpdateDialog() throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        // Serves a folder named flat-1.0.1 holding only index.html. versions.json is changed to
        // point at flat-1.0.1.zip instead of dist-1.0.1.zip.
        new File(dir, "files/flat-1.0.1").mkdirs();
        Files.write(new File(dir, "files/flat-1.0.1/index.html").toPath(), "H5 1.0.1".getBytes(StandardCharsets.UTF_8));
        new File(dir, "data").mkdirs();
        Files.write(new File(dir, "data/versions.json").toPath(), read(new File("stubs/server/data/versions.json"))
                .replace("files/dist-1.0.1.zip", "files/flat-1.0.1.zip").getBytes(StandardCharsets.UTF_8));
        backend = BackendServer.start(8090, dir);
        AppHost host = HomeTest.home(new AppHost());
        // a folder where the update's index.html goes makes the copy fail
        runtimeIndex().delete();
        runtimeIndex().mkdirs();
        host.click("更新");
        until(host, () -> !host.screen().contains("window:"));
        // hot_version_code stays empty, so the version is saved only after the copy succeeds.
        assertEquals("", SpUtil.getString("hot_version_code", ""));
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialog() throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        new File(dir, "data").mkdirs();
        String versions = read(new File("stubs/server/data/versions.json"))
                .replaceFirst("\"Version\": \"1.0.0.15\"", "\"Version\": \"1.0.1.0\"")
                .replaceFirst("\"Remark\": \"[^\"]*\"", "\"Remark\": \"新版本 1.0.1.0\"");
        Files.write(new File(dir, "data/versions.json").toPath(), versions.getBytes(StandardCharsets.UTF_8));
        backend = BackendServer.start(8090, dir);
        AppHost host = HomeTest.home(new AppHost());
        String screen = host.screen();
        assertTrue(screen, screen.contains("[升级提示, 新版本 1.0.1.0, 取消, 更新]"));
        host.click("更新");
        // Clicking update does not download anything inside the app. It sends a VIEW intent to the
        // address in the appdown string resource, which host.outside records.
        Intent store = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppHost.app().getString(R.string.appdown), store.getDataString());
    }

    @Test
    public void unreachableBackendLeavesThePageAsItWas() throws Exception {
        // No server is started, so checkNewVersion fails to connect. No dialog opens, and the
        // bundled 1.0.0 page stays loaded.
        AppHost host = HomeTest.home(new AppHost());
        host.page("checkNewVersion", "");
        String screen = host.screen();
        assertFalse(screen, screen.contains("window:"));
        assertTrue(screen.contains("webview: file://" + runtimeIndex().getPath()));
        assertTrue(read(runtimeIndex()).contains("H5 1.0.0"));
    }

    @Test
    public void checkUpdateAnswersTheProductsVersion() throws Exception {
        backend = BackendServer.start(8090, new File("stubs/server"));
        final List<String> got = new ArrayList<>();
        // Calls checkUpdate directly with empty parameters. Success and complete each add one
        // entry, so the wait ends at two entries. The expected order is success first, then
        // complete.
        new VersionModel().checkUpdate(new HashMap<String, Object>(), new IRequestCallback<Version>() {
            @Override
            public void requestSuccess(Version version) {
                got.add(version.getVersion());
            }

            @Override
            public void requestError(String message) {
                got.add("error " + message);
            }

            @Override
            public void requestComplete() {
                got.add("complete");
            }
        });
        // The new AppHost here is used only to settle the main looper while the request finishes.
        until(new AppHost(), () -> got.size() == 2);
        assertEquals("[1.0.0.15, complete]", got.toString());
    }
}
