/*
 * Drives the app under Robolectric through an AppHost that launches it, accepts consent, grants or
 * denies permissions and calls page actions, then reads what the page was sent from host.pageLog.
 * Each test triggers one device action (file picker, face photo, scan, business card, microphone
 * and recording, location) and checks the reply's form: JPEG bytes, parsed scan fields, a WAV file
 * equal to its Base64 reply, or a location carrying the device ID. Replies come after queued work,
 * so the helpers poll the log and call host.settle between passes.
 */
package com.torbelor.donghang.oaz6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.torbelor.donghang.oaz6.activity.AuthenticationCameraActivity;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** The page's actions that use the device, from the page's call to what the page gets back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {

    /**
     * JUnit makes a new instance per test method, so each test starts with its own host and empty
     * page log.
     */
    private final AppHost host = new AppHost();

    /**
     * The order matters: launch, accept the consent dialog, then grant the startup permissions;
     * the cast assumes HomeActivity is then on top.
     */
    private HomeActivity home() {
        host.launch();
        host.click("同意");
        host.grantAll();
        return (HomeActivity) host.top();
    }

    /** The page's first message starting with the prefix, waited for up to 10 s (null if none). */
    private String received(String prefix) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass rescans the whole log, so a message logged before the call is still found;
        // settle lets pending work run before the next pass.
        do {
            for (String message : host.pageLog) {
                if (message.startsWith(prefix)) {
                    return message.substring(prefix.length());
                }
            }
            host.settle();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** What the page's bridgeSuccessCallback for the action carried. */
    private String answer(String action) throws Exception {
        // The result is the text after the prefix, e.g. `,"callbackData":"…"}`, so the next line
        // puts `{"action":"scan"` back in front to rebuild the full JSON object.
        String model = received("bridgeSuccessCallback {\"action\":\"" + action + "\"");
        return new JSONObject("{\"action\":\"" + action + "\"" + model).getString("callbackData");
    }

    private long count(String prefix) {
        return host.pageLog.stream().filter(message -> message.startsWith(prefix)).count();
    }

    /**
     * Checks the JPEG start marker FF D8; the `& 0xff` is needed because Java bytes are signed and
     * 0xff would otherwise read as -1.
     */
    private static boolean isJpeg(byte[] bytes) {
        return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    @Test
    public void fileInputGetsTheChosenPictures() {
        home();
        host.fileInput(true, "image/*");
        host.click("相册");
        // The most recent intent sent outside the app is the picker opened by the album choice.
        Intent picker = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        host.pick(2);
        String answer = received("fileInput [");
        // The reply is a list's text form, e.g. `uri1, uri2]` after the prefix, so the closing
        // bracket is dropped before splitting on ", ".
        String[] uris = answer.substring(0, answer.length() - 1).split(", ");
        assertEquals(2, uris.length);
        for (String uri : uris) {
            File saved = new File(Uri.parse(uri).getPath());
            assertEquals(new File(GlobalSettings.APP_PATH, "image"), saved.getParentFile());
            assertTrue(saved.length() > 0);
        }
    }

    @Test
    public void facePhotoReachesPage() throws Exception {
        home();
        host.page("faceCollection", "");
        assertTrue(host.top() instanceof AuthenticationCameraActivity);
        // The camera screen asks for its own permissions, so they are granted again once it is on
        // top.
        host.grantAll();
        host.click("拍照");

        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(isJpeg(Base64.getDecoder().decode(answer("faceCollection"))));
    }

    @Test
    public void scanAnswersTypeAndId() throws Exception {
        home();
        // From `.../MeetingRoom/Subscribe/42` the reply's type is MeetingRoom and its ID is 42.
        host.page("scan", "https://oa.example/MeetingRoom/Subscribe/42");

        JSONObject scan = new JSONObject(answer("scan"));
        assertEquals("MeetingRoom", scan.getString("type"));
        assertEquals("42", scan.getString("ID"));
    }

    @Test
    public void businessCardImageReachesPageAsDataUrl() throws Exception {
        home();
        host.page("scanBusinessCard", "");
        host.grantAll();

        assertTrue(host.top() instanceof HomeActivity);
        String data = new JSONObject(answer("scanBusinessCard")).getString("data");
        assertTrue(data.startsWith("data:image/jpeg;base64,"));
        // 23 is the length of `data:image/jpeg;base64,`, so the rest is the Base64 image.
        assertTrue(isJpeg(Base64.getDecoder().decode(data.substring(23))));
    }

    @Test
    public void microphoneCheckedThenRecordingWritten() throws Exception {
        home();
        host.page("chargeMicrophone", "");
        host.grantAll();
        assertEquals("true", answer("chargeMicrophone"));

        host.page("startRecord", "");
        String name = answer("startRecord");
        // Gives the recorder 300 ms of audio, which the size check below depends on.
        host.waitFor(300);
        host.page("stopRecord", "");

        byte[] wav = Files.readAllBytes(new File(GlobalSettings.APP_PATH, "record/" + name).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        // Needs more than 1000 bytes beyond the 44-byte standard WAV header.
        assertTrue(wav.length > 44 + 1000);
        assertArrayEquals(wav, Base64.getDecoder().decode(answer("stopRecord")));
    }

    @Test
    public void locationReachesPage() throws Exception {
        HomeActivity home = home();
        // The device ID is set before the calls so the reply's DeviceID can be checked against it.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A waiting getVersion call lets the test show that a location fix does not answer other
        // calls.
        host.page("getVersion", "");
        host.page("getLocation", "");
        host.grantAll();
        // started counts how often the location client was started after permission was granted.
        assertEquals(1, ((AppHost.DeviceLocationClient) home.aLocationClient).started);

        host.location(31.2, 121.4, "上海");
        JSONObject location = new JSONObject(answer("getLocation"));
        assertEquals("上海", location.getString("Address"));
        assertEquals(31.2, location.getDouble("Latitude"), 1e-9);
        assertEquals(121.4, location.getDouble("Longitude"), 1e-9);
        assertEquals("a1b2c3", location.getString("DeviceID"));

        // a fix answers only the call waiting for it, and only once
        host.location(31.3, 121.5, "上海");
        assertEquals(1, count("bridgeSuccessCallback {\"action\":\"getLocation\""));
        assertEquals(1, count("bridgeSuccessCallback {\"action\":\"getVersion\""));
    }

    @Test
    public void deniedLocationPermissionShowsToast() {
        HomeActivity home = home();
        host.page("getLocation", "");
        host.denyAll();

        // On denial the page gets no getLocation message at all, only a toast, and the client is
        // never started.
        assertTrue(ShadowToast.showedToast("请开启应用定位权限"));
        assertEquals(0, ((AppHost.DeviceLocationClient) home.aLocationClient).started);
        assertTrue(host.pageLog.stream().noneMatch(message -> message.contains("getLocation")));
    }
}
