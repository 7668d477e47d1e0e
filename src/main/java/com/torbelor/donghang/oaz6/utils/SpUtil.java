/*
 * Each call looks up the private "config" SharedPreferences through App.getInstance(), so App must
 * exist first. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.torbelor.donghang.oaz6.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelor.donghang.oaz6.app.App;

/**
 * SharedPreferences 工具类；缺省值为 false / 0。
 */
public final class SpUtil {

    private static final String NAME = "config";

    private SpUtil() {
    }

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * Unlike the boolean and int readers, a missing key here returns the caller's def.
     */
    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
