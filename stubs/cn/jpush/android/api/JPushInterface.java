package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK: keeps the alias, tags and stopped state it is given; no push service.
 */
public class JPushInterface {

    private static boolean inited;
    private static boolean pushStopped;
    private static String alias;
    private static Set<String> tags = new HashSet<>();

    public static void init(Context context) {
        inited = true;
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Stored at once with no result sent back, whereas JPush sets an alias asynchronously and
     * reports the outcome, keyed by sequence, to its message receiver.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new HashSet<>(newTags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags = new HashSet<>();
    }

    public static boolean isInited() {
        return inited;
    }

    public static boolean isPushStopped() {
        return pushStopped;
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
