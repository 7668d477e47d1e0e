/*
 * Drives the app under Robolectric from the outside, the way a user and the system would.
 * Activities live in a stack of ActivityControllers that start, finishTop and step move through
 * their lifecycles, and starts naming no app activity are recorded as outside intents. Every
 * public action ends in settle, which alternates idling the main looper with a step that applies
 * one pending start or finish or else plays each BridgeWebView page, until several quiet rounds
 * pass. screen() then prints a snapshot and drains pageLog, outside, new toasts, notifications and
 * badge changes, so each of them appears once.
 */
package com.torbelor.donghang.oaz6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.anthonycr.grant.PermissionsManager;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.app.AppManager;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.view.LockPatternView;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric as Android would: starts the activities it asks for, finishes
 * them with their results, and plays the web engine and the H5 page (a page load finishes, the
 * bridge queue is read, the page's handlers answer).
 */
public class AppHost {

    /**
     * One activity on the stack: requestCode is -1 for a plain start, otherwise the code under
     * which finishTop returns its result, with the starting intent, to the activity below.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    /**
     * The location device: AMap's startLocation reaches for AMap's servers, so a fix is asked for
     * here and reaches the app through its listener (see {@link #location}).
     */
    public static class DeviceLocationClient extends AMapLocationClient {
        /**
         * Counts startLocation calls so a check can see whether the app asked for a fix.
         */
        public int started;

        public DeviceLocationClient(android.content.Context context) throws Exception {
            super(context);
        }

        @Override
        public void startLocation() {
            started++;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /**
     * URL for which onPageFinished was last played, keyed by the identity of each platform
     * WebView.
     */
    private final Map<android.webkit.WebView, String> loadedUrls = new IdentityHashMap<>();
    /**
     * pageLoaded of each bridge as playPage last saw it; true here but false now means the app
     * loaded a page again.
     */
    private final Map<android.webkit.WebView, Boolean> seenLoaded = new IdentityHashMap<>();
    /** Messages the page received from the app, as "handlerName data". */
    public final List<String> pageLog = new ArrayList<>();
    /** Intents the app sent to other apps. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Toasts already printed; screen() prints only those past this count.
     */
    private int toastsSeen = 0;
    /** The last request for a result that went to another app, and the activity that made it. */
    private Intent outsideRequest;
    private Activity outsideRequester;
    /**
     * Permission requests already answered, by identity, so grantAll or denyAll answers each
     * request once.
     */
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    /**
     * Broadcast action carrying badge_count; badge() reads the last such broadcast.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * -1 means no badge broadcast has been seen; screen() prints the badge only when it differs
     * from this.
     */
    private int badgeShown = -1;
    /**
     * Notifications already printed, by identity; screen() adds each new one the first time it
     * sees it.
     */
    private final Map<android.app.Notification, Boolean> notificationsSeen = new IdentityHashMap<>();

    /**
     * A new process: the app's singletons start empty again (each test runs in the same JVM),
     * so the subscribers of earlier tests' screens are gone, as they would be after a restart.
     * The device has a launcher that takes badge counts (without one ShortcutBadger finds no one
     * to tell).
     */
    public AppHost() {
        // A receiver with an intent filter for the badge action is registered so queries for badge
        // receivers resolve to it.
        ComponentName launcher = new ComponentName("launcher", "launcher.Badges");
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(launcher, new android.content.IntentFilter(BADGE));
        // what an earlier process showed is not printed again
        toastsSeen = shadowOf(app()).getShownToasts().size();
        // Starting from the current badge keeps an earlier process's count from printing as a
        // change.
        badgeShown = badge();
        for (android.app.Notification shown : shadowOf(app().getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            notificationsSeen.put(shown, true);
        }
        // The fields subjects, activities and instance are found by name; if any of them is
        // renamed, construction fails with a RuntimeException.
        try {
            Field subjects = Rxbus.class.getDeclaredField("subjects");
            subjects.setAccessible(true);
            ((Map<?, ?>) subjects.get(Rxbus.getInstance())).clear();
            Field activities = AppManager.class.getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(AppManager.getInstance())).clear();
            Field grant = PermissionsManager.class.getDeclaredField("instance");
            grant.setAccessible(true);
            grant.set(null, null);
            // Reset too, so an update flag left set by an earlier process does not carry over.
            GlobalSettings.isUpdating = false;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's System.exit, which here ends the step that made it instead of the JVM. */
    private static class Exit extends SecurityException {
        Exit(int status) {
            super("exit " + status);
        }
    }

    /**
     * Runs a step in which the app may end its process with System.exit, and answers whether it
     * did. The next step then runs in a new process: a new AppHost.
     */
    public static boolean exits(Runnable step) {
        // System.exit calls checkExit before the JVM halts, and throwing here unwinds the calling
        // thread instead; an exit on any other thread is not caught by this method.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            // Allowing every other permission keeps the manager from refusing ordinary operations
            // during the step.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            step.run();
            return false;
        } catch (Exit exit) {
            return true;
        } finally {
            // Removed in every case, so code after the step runs without the manager.
            System.setSecurityManager(null);
        }
    }

    /**
     * The launcher icon is tapped: the launcher activity starts, or, while the app's screens are
     * up, its task only comes forward.
     */
    public Activity launch() {
        // The microphone source is installed before the first activity can open a recorder.
        microphone();
        if (stack.isEmpty()) {
            // With screens already on the stack nothing new starts; requestCode -1 means no
            // activity receives a result for the launch.
            start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), -1);
        }
        settle();
        return top();
    }

    /** The push service's broadcast to the app's receiver, DATA under the given extra key. */
    public void push(String action, String key, String value) {
        // The package name is added as a category, so only receivers whose filters list that
        // category match.
        app().sendBroadcast(new Intent("cn.jpush.android.intent." + action)
                .addCategory(app().getPackageName()).putExtra(key, value));
        settle();
    }

    /** Another app brings HomeActivity back with the given extra. */
    public void returnFromAnotherApp(String key, String value) {
        // Sent through the application with NEW_TASK; step picks the start up, and if
        // HomeActivity's launch mode is singleTask and it is on the stack, start() hands it the
        // intent through newIntent.
        app().startActivity(new Intent(app(), HomeActivity.class).putExtra(key, value)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /** The badge count last sent to the launcher (-1 if none). */
    public static int badge() {
        int count = -1;
        // Walks every broadcast sent so far, and the last badge broadcast wins; e.g. counts 3 then
        // 0 give 0.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (BADGE.equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry entry : stack) {
            list.add(entry.controller.get());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // A start resolves to an app activity only through an explicit component whose class loads
        // and extends Activity.
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = null;
        try {
            if (component != null) {
                cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            outside.add(intent);
            // Only a start for a result is remembered for pick(); plain starts come with
            // requestCode -1.
            if (requestCode >= 0) {
                outsideRequest = intent;
                outsideRequester = top();
            }
            return;
        }
        // singleTask: an existing instance comes back by finishing everything above it, each
        // through finishTop so results they owe are delivered, and then receives the intent
        // through newIntent.
        if (launchMode(component) == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).controller.get().finish();
                        finishTop();
                    }
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        // The current top pauses before the new activity is created and stops only after the new
        // one is visible, the order Android uses; a top that is already finishing is left for step
        // to finish.
        Activity previous = top();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        // Added before create so top() and activities() already see the new activity while its
        // callbacks run.
        stack.add(entry);
        entry.controller.create();
        // The location client is swapped after onCreate but before onStart and onResume, so
        // location requests made from then on reach DeviceLocationClient.
        if (entry.controller.get() instanceof HomeActivity) {
            try {
                ((HomeActivity) entry.controller.get()).aLocationClient = new DeviceLocationClient(app());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        entry.controller.start().postCreate(null).resume().visible();
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
    }

    private int launchMode(ComponentName component) {
        try {
            return app().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception e) {
            // Activities the package manager cannot describe are treated as standard launch mode.
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void finishTop() {
        Entry entry = stack.remove(stack.size() - 1);
        Activity done = entry.controller.get();
        ShadowActivity shadow = shadowOf(done);
        // Read after the removal, so below is the activity that becomes the top.
        Activity below = top();
        entry.controller.pause();
        if (below != null) {
            if (entry.requestCode >= 0) {
                // The finished activity's result code and data reach the one below before it
                // resumes, as onActivityResult comes before onResume on Android.
                shadowOf(below).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // as on Android, an activity that finished itself (e.g. in onActivityResult) is not resumed
            if (!below.isFinishing()) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
        }
        // Stopped and destroyed last, after the activity below is back in front.
        entry.controller.stop().destroy();
    }

    /** Lets the main looper and the worker threads run until nothing more happens. */
    public void settle() {
        // Ends after five quiet rounds in a row or after 400 rounds. Each quiet round waits 20 ms
        // of real time so background threads can post their work, and any change resets the count;
        // a worker that posts 60 ms after the last change is still seen, one that needs well over
        // five quiet rounds is not.
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = step();
            if (changed) {
                quiet = 0;
            } else {
                quiet++;
                SystemClock.sleep(0);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends settling at once.
                    return;
                }
            }
        }
    }

    private boolean step() {
        boolean changed = false;
        // every start, from an activity or the application, is recorded here with its request code
        ShadowActivity.IntentForResult next = shadowOf(app()).getNextStartedActivityForResult();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the same starts, as the application records them
        }
        // Only one start is applied per step; returning true makes settle idle the looper again
        // before the next one.
        if (next != null) {
            // one asked for while none of the app's screens is up (a receiver's start) starts as well
            start(next.intent, stack.isEmpty() ? -1 : next.requestCode);
            return true;
        }
        // Scanned from the top down with one finish per step. Only the top goes through finishTop
        // with result delivery; a finishing activity lower down is removed and torn down without
        // delivering a result.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                if (i == stack.size() - 1) {
                    finishTop();
                } else {
                    Entry entry = stack.remove(i);
                    entry.controller.pause().stop().destroy();
                }
                return true;
            }
        }
        // Pages under the top activity are played too, so a web view on a covered screen still
        // loads and answers.
        for (Entry entry : new ArrayList<>(stack)) {
            BridgeWebView webView = find(entry.controller.get().getWindow().getDecorView(), BridgeWebView.class);
            if (webView != null) {
                changed |= playPage(webView);
            }
        }
        return changed;
    }

    /** The web engine finishes each new page load, then the page reads the bridge queue. */
    private boolean playPage(BridgeWebView webView) {
        // The bridge's loads and JavaScript interface are recorded on the platform WebView that
        // getView returns, so the shadow is taken from it.
        android.webkit.WebView inner = (android.webkit.WebView) webView.getView();
        ShadowWebView shadow = shadowOf(inner);
        String url = shadow.getLastLoadedUrl();
        boolean loaded = pageLoaded(webView);
        boolean changed = false;
        // a new URL, or the same one loaded again since the last load finished
        if (url != null && !url.startsWith("javascript:")
                && (!url.equals(loadedUrls.get(inner)) || (!loaded && Boolean.TRUE.equals(seenLoaded.get(inner))))) {
            // Example: loadUrl(A) plays A once; a later loadUrl(A) sets pageLoaded false while
            // seenLoaded still holds true, so A is played again.
            loadedUrls.put(inner, url);
            // Calls the app's own WebViewClient, so BridgeWebView injects its script, marks the
            // page loaded and flushes its queue.
            shadow.getWebViewClient().onPageFinished(inner, url);
            changed = true;
        }
        seenLoaded.put(inner, pageLoaded(webView));
        // No fetch happens before any page has finished, just as a page without the bridge script
        // could not call fetch.
        if (!loadedUrls.containsKey(inner)) {
            return changed;
        }
        try {
            JSONArray messages = new JSONArray((String) bridge(inner, "fetch"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // Replies carry responseId and no handlerName, so they are skipped rather than
                // logged.
                if (message.has("responseId")) {
                    continue;
                }
                pageLog.add(message.getString("handlerName") + " " + message.optString("data", ""));
                if (message.has("callbackId")) {
                    // Each request with a callbackId gets an empty reply through send, so the
                    // app's CallBackFunction runs as if the page's handler had answered.
                    JSONObject response = new JSONObject();
                    response.put("responseId", message.getString("callbackId"));
                    response.put("responseData", "");
                    bridge(inner, "send", response.toString());
                }
                changed = true;
            }
        } catch (Exception e) {
            // Bridge or JSON errors fail the whole action.
            throw new RuntimeException(e);
        }
        return changed;
    }

    private static boolean pageLoaded(BridgeWebView webView) {
        try {
            // Read by name because the field is private; renaming it makes every settle with a web
            // view fail.
            java.lang.reflect.Field field = BridgeWebView.class.getDeclaredField("pageLoaded");
            field.setAccessible(true);
            return field.getBoolean(webView);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object bridge(android.webkit.WebView inner, String method, String... args) throws Exception {
        Object bridge = shadowOf(inner).getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
        // Picks the no-argument method for fetch and the String method for send; setAccessible is
        // needed because the interface object's class is a private inner class.
        Method m = args.length == 0 ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    /** The page calls an app action through the bridgeMessage handler, as the H5 app does. */
    public void page(String action, String data) {
        try {
            JSONObject model = new JSONObject();
            model.put("action", action);
            model.put("data", data);
            // resolve and reject both carry the action name.
            model.put("resolve", action);
            model.put("reject", action);
            JSONObject message = new JSONObject();
            message.put("handlerName", "bridgeMessage");
            message.put("data", model.toString());
            // Uses the web view of the top activity, which must contain a BridgeWebView.
            BridgeWebView webView = find(top().getWindow().getDecorView(), BridgeWebView.class);
            // send only posts the message to the main looper; the settle below runs receive and
            // whatever it starts.
            bridge((android.webkit.WebView) webView.getView(), "send", message.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        settle();
    }

    /** The shown page asks the web engine for the location; the engine's answer reaches pageLog. */
    public void geolocation(String origin) {
        android.webkit.WebView inner = (android.webkit.WebView) find(top().getWindow().getDecorView(), BridgeWebView.class).getView();
        // The callback the app invokes logs the origin and the allow and retain flags to pageLog.
        shadowOf(inner).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
                (asker, allow, retain) -> pageLog.add("geolocation " + asker + " allow=" + allow + " retain=" + retain));
        settle();
    }

    /** The user allows every runtime permission the app asked for. */
    public void grantAll() {
        answerPermissions(true);
    }

    /** The user denies every runtime permission the app asked for. */
    public void denyAll() {
        answerPermissions(false);
    }

    private void answerPermissions(boolean allow) {
        for (Activity activity : activities()) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Only the latest request of each activity is considered, and one already answered is
            // skipped.
            if (request == null || answered.containsKey(request)) {
                continue;
            }
            answered.put(request, true);
            // Results start as zeros, which equal PERMISSION_GRANTED, and denial fills them with
            // PERMISSION_DENIED; granting also records the permissions on the application so later
            // permission checks pass.
            int[] results = new int[request.requestedPermissions.length];
            if (allow) {
                shadowOf(app()).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            }
            // Delivered straight to the activity on this thread; the settle after the loop runs
            // what it starts.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
    }

    /** The location device answers a fix to HomeActivity's listener. */
    public void location(double latitude, double longitude, String address) {
        // A fix with provider gps and only latitude, longitude and address set.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAddress(address);
        // The fix goes to every HomeActivity on the stack through its locationListener field, on
        // the calling thread.
        for (Activity activity : activities()) {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).locationListener.onLocationChanged(fix);
            }
        }
        settle();
    }

    /** The network comes or goes, and Android broadcasts the change. */
    public void network(boolean on) {
        android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
        // Wi-Fi and mobile get the same state, so the app sees the same answer whichever network
        // type it asks about.
        for (int type : new int[]{android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        }
        // The broadcast is what reaches listening receivers; changing the state alone notifies no
        // one.
        app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * The microphone: a blocking read lasts as long as the samples it gives (16-bit mono at the
     * recorder's rate), a 440 Hz tone.
     */
    private static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Two bytes per 16-bit frame, so an odd last byte is not filled; e.g. 3200 bytes
                // at 16000 Hz are 1600 frames and the read sleeps 100 ms.
                int frames = size / 2;
                try {
                    Thread.sleep(frames * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    return 0;
                }
                // sample keeps counting across reads, so consecutive buffers continue the same
                // sine wave without a jump.
                for (int i = 0; i < frames; i++, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / record.getSampleRate()));
                    // Little-endian: low byte first, then high byte; the amplitude of 8000 stays
                    // well inside the 16-bit range.
                    data[offset + 2 * i] = (byte) v;
                    data[offset + 2 * i + 1] = (byte) (v >> 8);
                }
                return frames * 2;
            }
        });
    }

    /**
     * The web engine hands the page's file input (its accept types; several files or one) to the
     * app's chrome client; what the app answers reaches the page, logged as "fileInput [uris]".
     */
    public void fileInput(final boolean multiple, final String... acceptTypes) {
        android.webkit.WebView inner = (android.webkit.WebView) find(top().getWindow().getDecorView(), BridgeWebView.class).getView();
        // The chrome client set on the inner view is called directly, with a callback that logs
        // whatever URI array the app answers.
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner,
                uris -> pageLog.add("fileInput " + java.util.Arrays.toString(uris)),
                new android.webkit.WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return multiple ? MODE_OPEN_MULTIPLE : MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return acceptTypes;
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return new Intent(Intent.ACTION_GET_CONTENT).setType(acceptTypes.length > 0 ? acceptTypes[0] : "*/*");
                    }
                });
        settle();
    }

    /** The user picks the given number of new JPEG pictures in the system picker last opened. */
    public void pick(int count) {
        Intent chosen = new Intent();
        android.content.ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // Each file gets a name from nanoTime, so repeated picks write new files instead of
            // reusing old ones.
            java.io.File file = new java.io.File(app().getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
            try {
                // Widths are 400, 500, 600… px at height 300, so the pictures differ; e.g. pick(2)
                // gives 400×300 and 500×300.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400 + 100 * i, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            android.net.Uri uri = android.net.Uri.fromFile(file);
            // The first URI is both the intent data and the clip's first item; later URIs are only
            // clip items, as a multi-select picker returns them.
            if (clip == null) {
                clip = android.content.ClipData.newRawUri("", uri);
                chosen.setData(uri);
            } else {
                clip.addItem(new android.content.ClipData.Item(uri));
            }
        }
        chosen.setClipData(clip);
        // Requires an earlier start for a result that went to another app; the activity that made
        // it receives RESULT_OK with the chosen files.
        shadowOf(outsideRequester).receiveResult(outsideRequest, Activity.RESULT_OK, chosen);
        settle();
    }

    /** The phone is turned: the top activity is re-created unless its entry handles the change. */
    public void rotate() {
        // Copied from the top activity's current configuration with only the orientation flipped;
        // anything other than landscape becomes landscape.
        android.content.res.Configuration config = new android.content.res.Configuration(top().getResources().getConfiguration());
        config.orientation = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        stack.get(stack.size() - 1).controller.configurationChange(config);
        settle();
    }

    public void back() {
        // Back goes straight to the top activity, so a shown dialog or popup does not see it.
        top().onBackPressed();
        settle();
    }

    public void waitFor(long millis) {
        // Advances the main looper's clock by millis, running delayed tasks as they come due, then
        // settles; e.g. waitFor(1500) runs a postClearPatternRunnable(1000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Clicks the shown view whose text is the given one, in any window (activity, dialog, popup). */
    public void click(String text) {
        // windows() lists the newest window first, so a dialog or popup over the activity is
        // searched before it.
        for (View root : windows()) {
            View view = findText(root, text);
            if (view != null) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no view shows \"" + text + "\"");
    }

    /** Draws a pattern on the shown LockPatternView, cells numbered 0-8 row by row. */
    public void draw(int... cells) {
        LockPatternView view = find(top().getWindow().getDecorView(), LockPatternView.class);
        float cw = view.getWidth() / 3f;
        float ch = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Cell n maps to column n % 3 and row n / 3 at the cell's centre; e.g. cell 5 on a 300×300
        // view is column 2, row 1 at (250, 150), inside LockPatternView's hit circle.
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * cw;
            float y = (cells[i] / 3 + 0.5f) * ch;
            // The first point presses, each later one moves, and the last one also lifts; event
            // times rise by 1 ms each, and calling with no cells sends nothing.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        settle();
    }

    public List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(top().getWindowManager());
        List<View> views = new ArrayList<>();
        for (View view : wm.getViews()) {
            // Keeps the top activity's decor view and windows whose context unwraps to that
            // activity, such as its dialogs; add(0, …) puts the latest-added window first, and
            // duplicates are dropped.
            if (!views.contains(view) && (view == top().getWindow().getDecorView() || activityOf(view.getContext()) == top())) {
                views.add(0, view);
            }
        }
        return views;
    }

    private static Activity activityOf(android.content.Context context) {
        // Unwraps ContextWrapper layers until an Activity or a non-wrapper context is reached; the
        // latter gives null.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first in child order with the root included, and the first match wins.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Hidden views and everything under them are skipped, and the text must match exactly.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each window stays on one output line.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** What the screen shows now. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName());
        // Lists the rest of the stack, from the activity below the top down to the bottom.
        for (int i = stack.size() - 2; i >= 0; i--) {
            sb.append(" / ").append(stack.get(i).controller.get().getClass().getSimpleName());
        }
        sb.append('\n');
        // The badge line appears only when the count changed since the last snapshot or since
        // construction.
        if (badge() != badgeShown) {
            badgeShown = badge();
            sb.append("badge: ").append(badgeShown).append('\n');
        }
        android.app.NotificationManager nm = app().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification shown : shadowOf(nm).getAllNotifications()) {
            // put returns null only for a notification not seen before, so each one is printed
            // once.
            if (notificationsSeen.put(shown, true) == null) {
                sb.append("notification: ").append(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                        .append(" / ").append(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
            }
        }
        if (top == null) {
            return sb.toString();
        }
        for (View root : windows()) {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            boolean isActivity = root == top.getWindow().getDecorView();
            // The activity's own window is printed whenever it is shown, even with no text; other
            // windows only when they show some text.
            if (root.isShown() && (isActivity || !texts.isEmpty())) {
                sb.append(isActivity ? "screen: " : "window: ").append(texts).append('\n');
            }
        }
        BridgeWebView webView = find(top.getWindow().getDecorView(), BridgeWebView.class);
        if (webView != null) {
            sb.append("webview: ").append(webView.getUrl()).append('\n');
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        // Adds one line for each toast shown since the last call and advances toastsSeen past
        // them.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (String message : pageLog) {
            sb.append("page <- ").append(message).append('\n');
        }
        // Cleared after printing, so each page message appears in exactly one snapshot.
        pageLog.clear();
        for (Intent intent : outside) {
            sb.append("to another app: ").append(intent).append('\n');
        }
        // Cleared in the same way, so each outside intent is printed once.
        outside.clear();
        return sb.toString();
    }
}
