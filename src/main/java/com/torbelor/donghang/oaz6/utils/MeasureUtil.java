/*
 * Converts layout sizes to pixels; the status bar height comes from the platform
 * "status_bar_height" dimension, or is 0 when that resource is missing.
 */
package com.torbelor.donghang.oaz6.utils;

import android.content.Context;

public final class MeasureUtil {

    private MeasureUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
