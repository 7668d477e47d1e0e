/*
 * Shows msg as a short toast; the call must run on a thread with a Looper, usually the main
 * thread.
 */
package com.torbelor.donghang.oaz6.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
