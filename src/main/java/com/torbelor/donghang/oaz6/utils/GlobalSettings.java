/*
 * Holds app-wide paths and flags in static fields, which stay null until init runs. init places
 * everything under the external files directory, or the internal one when external storage is
 * unavailable. Example: a root of /x/files gives APP_PATH /x/files/cache/, ZIP_SAVE
 * /x/files/cache/zip/, FILE_SAVE /x/files/cache/file/ and IMAGE_FILE
 * /x/files/cache/image/image.jpg.
 */
package com.torbelor.donghang.oaz6.utils;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.app.App;

import java.io.File;

/**
 * 全局路径与标记,由 App.onCreate 调用 init 计算
 */
public final class GlobalSettings {
    /** 内置 dist 的热更新版本号 */
    public static final String HOT_VERSION = "1.0.0";

    /** 应用的 SD 缓存目录,"清理缓存"会整个删除;不包含 CommonUtil.getFilePath() */
    public static String APP_PATH;
    /** 下载的热更新包 */
    public static String ZIP_SAVE;
    /** 热更新包的临时解压目录 */
    public static String FILE_SAVE;
    public static String APP_DIR;
    public static String IMAGE_FILE;
    /** 分享页地址,不带 # */
    public static String SHARE_URL;
    /** 正在提示或进行版本更新 */
    public static boolean isUpdating = false;

    private GlobalSettings() {
    }

    public static void init(App app) {
        File root = app.getExternalFilesDir(null);
        if (root == null) {
            root = app.getFilesDir();
        }
        APP_PATH = root.getAbsolutePath() + File.separator + "cache" + File.separator;
        ZIP_SAVE = APP_PATH + "zip" + File.separator;
        FILE_SAVE = APP_PATH + "file" + File.separator;
        IMAGE_FILE = APP_PATH + "image" + File.separator + "image.jpg";
        // base_url and "dist/index.html" are joined as plain strings, with no separator added.
        SHARE_URL = app.getString(R.string.base_url) + "dist/index.html";
    }
}
