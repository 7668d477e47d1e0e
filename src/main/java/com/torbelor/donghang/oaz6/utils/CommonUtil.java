/*
 * Static helpers the app shares: app paths and version lookups, network and permission checks,
 * starting an APK install, unique file names, base64 encoding of a file, and clearing the cache
 * directories. The permission helpers pass the grant library's results on to the app's own
 * callback types.
 */
package com.torbelor.donghang.oaz6.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.oaz6.callback.CheckPermissionCallback;
import com.torbelor.donghang.oaz6.callback.ICheckDeviceIDCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 常用工具方法
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * H5 运行目录,其下放 dist/;以分隔符结尾
     */
    public static String getFilePath(Context context) {
        // Example: for a files directory of /data/.../files, this returns /data/.../files/h5/.
        return context.getFilesDir().getAbsolutePath() + File.separator + "h5" + File.separator;
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetSystemUsable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is unavailable, and also when no network is active or the
        // active one is not connected.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 安装 apk
     *
     * @param apkFileName apk 文件的完整路径
     */
    public static void installApk(Context context, String apkFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkFileName)), "application/vnd.android.package-archive");
        // NEW_TASK is set so that callers can pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 申请 READ_PHONE_STATE 后取设备号(ANDROID_ID)
     */
    public static void checkDeviceId(final Activity activity, final ICheckDeviceIDCallback callback) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The READ_PHONE_STATE grant only decides which callback runs; the ID
                        // itself comes from Settings.Secure.ANDROID_ID.
                        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        callback.granted(id == null ? "" : id);
                    }

                    @Override
                    public void onDenied(String permission) {
                        callback.deny();
                    }
                });
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to "" when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 当前 H5 热更新版本号
     */
    public static String getHotVersion() {
        // Reads the "hot_version_code" key from SpUtil and uses HOT_VERSION as the default, so a
        // fresh install reports the bundled version.
        return SpUtil.getString("hot_version_code", GlobalSettings.HOT_VERSION);
    }

    /**
     * 不重复的文件名,保留扩展名
     */
    public static String getRandomFileName(String fileName) {
        // Only the last dot counts: "a.b.jpg" becomes 32 hex characters plus ".jpg", and a name
        // with no dot gets no extension.
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 ? fileName.substring(dot) : "";
        return UUID.randomUUID().toString().replace("-", "") + ext;
    }

    /**
     * 申请权限,结果回调 granted() 或 denied(permission);context 须为 Activity
     */
    public static void checkPermission(Context context, String[] permissions, final CheckPermissionCallback callback) {
        // The cast throws ClassCastException when context is not an Activity.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                permissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        callback.granted();
                    }

                    @Override
                    public void onDenied(String permission) {
                        callback.denied(permission);
                    }
                });
    }

    /**
     * 文件内容转 base64(不换行);失败返回空串
     */
    public static String fileToBase64(String filePath) {
        // A null path, a missing file and a read error all give "", so callers cannot tell an
        // empty file from a failure.
        if (filePath == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 清除应用缓存目录(内部与外部)的内容
     */
    public static boolean clearCache(Context context) {
        boolean ok = clearDir(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            // clearDir is evaluated first, so the external directory is still cleared after the
            // internal one fails; ok is true only if both succeed.
            ok = clearDir(external) && ok;
        }
        return ok;
    }

    /**
     * Deletes the children but keeps dir itself. A directory that is missing or unreadable counts
     * as cleared.
     */
    private static boolean clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return true;
        }
        boolean ok = true;
        for (File child : children) {
            // Putting deleteDir before && ok means every child is tried, even after an earlier
            // child has failed.
            ok = FileUtil.deleteDir(child) && ok;
        }
        return ok;
    }
}
