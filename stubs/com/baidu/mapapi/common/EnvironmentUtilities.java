package com.baidu.mapapi.common;

import android.os.Environment;

/**
 * Replacement for the one path helper the app takes from the Baidu map SDK.
 */
public class EnvironmentUtilities {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
