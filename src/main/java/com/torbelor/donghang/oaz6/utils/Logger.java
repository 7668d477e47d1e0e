/*
 * Single shared logger that writes info-level messages through android.util.Log under the fixed
 * tag "oaz6".
 */
package com.torbelor.donghang.oaz6.utils;

import android.util.Log;

/**
 * 日志
 */
public final class Logger {

    private static final Logger logger = new Logger();

    private static final String TAG = "oaz6";

    public static Logger getLogger() {
        return logger;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }
}
