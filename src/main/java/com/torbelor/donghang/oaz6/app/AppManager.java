/*
 * Keeps one process-wide list of activities that callers register through addActivity. AppExit
 * uses the list to close the app: it finishes every registered activity that is not already
 * finishing, empties the list, and then ends the process.
 */
package com.torbelor.donghang.oaz6.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 退出应用：结束所有 Activity，再结束进程
     */
    public void AppExit(Context context) {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        // System.exit(0) ends the whole process, so no code after this call runs.
        System.exit(0);
    }
}
