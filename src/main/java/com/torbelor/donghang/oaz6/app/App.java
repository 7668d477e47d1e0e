/*
 * Application class that stores itself in a static field for global access and sets up
 * GlobalSettings when the process starts. initThirdSdk starts JPush in debug mode and begins X5
 * web core setup, whose callback only logs whether the X5 core is in use.
 */
package com.torbelor.donghang.oaz6.app;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.Logger;
import com.tencent.smtt.sdk.QbSdk;

public class App extends Application {

    private static App mInstance;

    public static Logger mLogger = Logger.getLogger();

    private String srcAsset = "dist";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        GlobalSettings.init(this);
    }

    public static App getInstance(){
        // Returns null until onCreate has run.
        return mInstance;
    }


    /**
     * 初始化第三方sdk
     */
    public void initThirdSdk() {
        // onCreate does not call initThirdSdk, so push and X5 stay uninitialized until something
        // does.
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);

        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // onViewInitFinished later reports isX5Core, which is logged. onCoreInitFinished does
        // nothing.
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }
}
