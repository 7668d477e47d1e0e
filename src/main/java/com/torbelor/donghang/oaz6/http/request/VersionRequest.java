/*
 * Checks the server for a newer full app version and, if none is needed, for a newer hot-update
 * package, then walks the user through installing it. getNewVersion asks for the full-version
 * record and falls back to getHotVersion when that record is missing, invalid, failed or not
 * newer. Either path can end in alert, which shows the update dialog. A full upgrade opens the app
 * download link; a hot update downloads a zip, unpacks it with ArchiverManager and copies its
 * contents into the app's file path. GlobalSettings.isUpdating, the downloading flag, hotVersion
 * and the dialog are shared across these asynchronous callbacks.
 */
package com.torbelor.donghang.oaz6.http.request;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.callback.CheckPermissionCallback;
import com.torbelor.donghang.oaz6.http.entity.Version;
import com.torbelor.donghang.oaz6.http.manager.RetrofitManager;
import com.torbelor.donghang.oaz6.http.service.Service;
import com.torbelor.donghang.oaz6.listener.ArchiverListener;
import com.torbelor.donghang.oaz6.listener.DownloadListener;
import com.torbelor.donghang.oaz6.utils.CommonUtil;
import com.torbelor.donghang.oaz6.utils.DownloadUtil;
import com.torbelor.donghang.oaz6.utils.FileUtil;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.utils.VersionUtils;
import com.torbelor.donghang.oaz6.utils.archiver.ArchiverManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VersionRequest {
    /**
     * Created once in the constructor and reused; each alert call replaces its content view.
     */
    private Dialog dialog;
    /**
     * Set when a download starts and cleared on download failure or after unpacking; alert will
     * not show the dialog while it is true.
     */
    private boolean downloading = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last valid hot-update record, later read by alert to skip an installed version and by
     * archiverFile to save the installed version.
     */
    private Version hotVersion;
    private Context context;

    public VersionRequest(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }


    public void getNewVersion() {
        // Returns at once while an earlier check has already opened the update flow.
        if (GlobalSettings.isUpdating) {
            return;
        }
        // These parameters select the full-app record; getHotVersion calls the same service method
        // with UpdateTypeID 5 instead of typeID 1.
        Map<String, Object> params = new HashMap<>();
        params.put("typeID", "1");
        params.put("EditionTypeID", "2");
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch the dialog and views directly.
        RetrofitManager.createService(Service.class).getNewVersion(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Version>() {
                    @Override
                    public void call(Version version) {
                        // A missing, empty or invalid record is not treated as an error; it just
                        // moves on to the hot-update check.
                        if (version == null || TextUtils.isEmpty(version.getVersion()) || !version.isValid()) {
                            getHotVersion();
                            return;
                        }
                        String localVersion = CommonUtil.getVersionName(context);
                        // A null filePath tells alert that this is a full upgrade, so its button
                        // opens the download link instead of fetching a zip.
                        if (compareVersion(localVersion, version.getVersion())) {//需要大版本升级
                            alert(version.Remark, version.FileSize, null, version.IsMustUpdate);
                        } else {//大版本无需升级，再检查热更新
                            getHotVersion();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure of the full-version request still continues with the
                        // hot-update check.
                        getHotVersion();
                    }
                });
    }

    /**
     * True only when VersionUtils.compareVersion is negative; equal versions, or a newer local
     * version, give false, so no prompt appears.
     */
    private boolean compareVersion(String version, String newVersion) {
        return VersionUtils.compareVersion(version, newVersion) < 0;
    }


    /**
     * Errors from this request are ignored, so a failed hot check shows nothing and leaves
     * isUpdating as it was.
     */
    private void getHotVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("UpdateTypeID", "5");
        params.put("EditionTypeID", "2");
        RetrofitManager.createService(Service.class).getNewVersion(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Version>() {
                    @Override
                    public void call(Version version) {
                        if (version == null || TextUtils.isEmpty(version.Version) || !version.IsValid) {
                            return;
                        }
                        // Kept in a field so alert can skip a version already applied and
                        // archiverFile can save it after a successful install.
                        hotVersion = version;
                        if (hotVersion == null || TextUtils.isEmpty(hotVersion.Version) || !hotVersion.IsValid) {
                            return;
                        }
                        // The server's FilePath is passed on, so the update button downloads the
                        // package instead of opening the app link.
                        String localVersion = CommonUtil.getHotVersion();
                        if (compareVersion(localVersion, hotVersion.Version)) {//需要热更新
                            alert(hotVersion.Remark, hotVersion.FileSize, hotVersion.FilePath, hotVersion.IsMustUpdate);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void alert(String remark, String fileSize, final String filePath, boolean isMustUpdate) {
        // Set first so getNewVersion ignores further calls during this flow; it is cleared when
        // the dialog is skipped below, when a download fails, or when unpacking ends.
        GlobalSettings.isUpdating = true;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_update, null);
        TextView title = view.findViewById(R.id.update_title);
        TextView content = view.findViewById(R.id.update_content);

        progressBar = view.findViewById(R.id.update_progressbar);
        textView = view.findViewById(R.id.update_progress_text);
        Button update = view.findViewById(R.id.update_btn);
        Button updateCancel = view.findViewById(R.id.cancel_btn);
        final LinearLayout updateTipLayout = view.findViewById(R.id.update_tip_layout);
        final LinearLayout updateProgressLayout = view.findViewById(R.id.update_progress_layout);
        // Hidden by default; it is shown further down only for optional updates.
        updateCancel.setVisibility(View.GONE);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        //修改背景的透明度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // An alpha of 1.0 keeps the dialog content fully opaque over the transparent window
        // background.
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);

        // For an optional update the cancel button appears and a touch outside closes the dialog,
        // while the back key still does not.
        if (!isMustUpdate) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            updateCancel.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(fileSize)) {
            title.setText("升级提示");
        } else {
            // fileSize is read as a byte count: "5242880" gives 5242880 / 1024 / 1024 = 5.0, shown
            // as "(5.0M)". The ".0" pattern keeps one decimal and drops a leading zero, so half a
            // megabyte shows as ".5M". A non-numeric value makes parseFloat throw.
            float newFileSize = Float.parseFloat(fileSize);
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            title.setText("升级提示（" + decimalFormat.format(newFileSize / 1024 / 1024f) + "M）");
        }

        content.setText(remark);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty filePath means a full upgrade: the appdown URL opens in a viewer and
                // the dialog is made cancellable so that cancel() can close it.
                if (TextUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(context.getString(R.string.appdown)));
                    context.startActivity(intent);
                    dialog.setCancelable(true);
                    dialog.cancel();
                } else {
                    // For a hot update the tip layout is swapped for the progress layout before
                    // downloading.
                    updateTipLayout.setVisibility(View.GONE);
                    updateProgressLayout.setVisibility(View.VISIBLE);
                    download(filePath, true);
                }
            }
        });
        updateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only when not already visible and no download is running.
        if (dialog != null && !dialog.isShowing() && !downloading) {
            // A matching saved hot_version_code means this package was already installed, so
            // isUpdating is cleared and no dialog appears.
            if (hotVersion != null && SpUtil.getString("hot_version_code", "").equals(hotVersion.Version)) {
                GlobalSettings.isUpdating = false;
                return;
            }
            if (isMustUpdate || !TextUtils.isEmpty(SpUtil.getString("hot_version_temp_code", ""))) {
                dialog.show();
            } else {
                dialog.show();
            }
        }
    }


    /**
     * Same uncached xUtils GET helper as the one in AdRequest.
     */
    public void get(String url, RequestParams params, RequestCallBack<?> callback) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(10000);
        //缓存时间设置
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callback);
    }


    /**
     * Same as the method above, but sends no request parameters.
     */
    public void get(String url, RequestCallBack<?> callback) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(10000);
        //缓存时间设置
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, callback);
    }

    private void download(String downloadUrl, final boolean isMustUpdate) {
        // The local zip path is a name from CommonUtil.getRandomFileName, based on the URL's file
        // name, inside ZIP_SAVE. That folder is created before storage permissions are requested,
        // and downloading starts only in granted.
        String fileName = FileUtil.getFileFullName(downloadUrl);
        final String zipFileName = GlobalSettings.ZIP_SAVE + CommonUtil.getRandomFileName(fileName);
        FileUtil.makeDir(GlobalSettings.ZIP_SAVE);
        CommonUtil.checkPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new CheckPermissionCallback() {
            @Override
            public void granted() {
                super.granted();
                if (isMustUpdate) {
                    // Marked before the download so alert will not reopen the dialog while it
                    // runs.
                    downloading = true;
                    DownloadUtil.download(downloadUrl, zipFileName, new DownloadListener() {
                        @Override
                        public void onFinishDownload(String downloadPath) {
                            // The unpack folder is FILE_SAVE plus the zip's file name; unpacking
                            // runs only if the zip file exists.
                            String unArchiverDir = GlobalSettings.FILE_SAVE + FileUtil.getFileName(zipFileName);
                            if (FileUtil.isFileExist(zipFileName)) {
                                FileUtil.makeDir(unArchiverDir);
                                archiverFile(zipFileName, unArchiverDir);
                            }
                        }

                        @Override
                        public void onFail(String errorInfo) {
                            // On failure the flags are reset and the dialog closed, so a later
                            // check can start again.
                            downloading = false;
                            dialog.dismiss();
                            GlobalSettings.isUpdating = false;
                        }

                        @Override
                        public void onProgress(int progress) {
                            System.out.println(progress);
                            // The progress text, such as "42%", goes through the handler, while
                            // the progress bar is set directly.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = progress + "%";
                            handler.sendMessage(message);
                            if (progressBar != null) progressBar.setProgress(progress);
                        }
                    });
                } else {
                    DownloadUtil.download(downloadUrl, zipFileName, new DownloadListener() {
                        @Override
                        public void onFinishDownload(String downloadPath) {
                            if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)) {
                                SpUtil.setString("hot_version_temp_code", hotVersion.Version);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            System.out.println(progress);
                            if (progressBar != null) progressBar.setProgress(progress);
                        }
                    });
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this VersionRequest; what 1 carries the percentage text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                textView.setText(msg.obj.toString());
            }
        }
    };

    private void archiverFile(final String srcFileName, final String unArchiverDir) {
        ArchiverManager.getInstance().doUnArchiver(srcFileName, unArchiverDir, "", new ArchiverListener() {
            @Override
            public void onEndArchiver() {
                // After extraction the unpacked entries are copied into the app's file path given
                // by CommonUtil.getFilePath.
                String newFilePath = CommonUtil.getFilePath(context);
                FileUtil.makeDir(newFilePath);
                File[] files = new File(unArchiverDir).listFiles();
                boolean hasDist = false;

                for (File file : files) {
                    if (file.getName().endsWith("dist")) {
                        hasDist = true;
                    }
                }

                // If no top-level entry name ends in "dist", the target gains a "dist/" subfolder.
                // For example, an archive holding only "index.html" is copied to newFilePath +
                // "dist/index.html".
                if (!hasDist) {
                    newFilePath += "dist/";
                }
                File[] newFiles = new File(unArchiverDir).listFiles();
                // status turns false on the first failed copy. Because of the status && check,
                // later entries are not copied after that.
                boolean status = true;
                for (File file : newFiles) {
                    if (file.isDirectory()) {
                        if (status && FileUtil.copyOrReplaceDir(unArchiverDir, file.getName(), newFilePath)) {
                            status = true;
                        } else {
                            status = false;
                        }
                    }
                    if (file.isFile()) {
                        if (status && FileUtil.copyFile(unArchiverDir + File.separator + file.getName(), newFilePath + file.getName())) {
                            status = true;
                        } else {
                            status = false;
                        }
                    }
                }
                // The dialog closes whatever the result. Only full success deletes the zip and the
                // unpack folder, posts true under key 4633 and saves hot_version_code so alert
                // skips this version later; on failure these files stay.
                downloading = false;
                dialog.dismiss();
                if (status) {
                    FileUtil.deleteFile(srcFileName);
                    FileUtil.deleteDir(unArchiverDir);
                    Rxbus.getInstance().post(4633, true);
                    if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)) {
                        SpUtil.setString("hot_version_code", hotVersion.Version);
                    }
                }
                // Cleared in both cases so later checks can run again.
                GlobalSettings.isUpdating = false;
            }
        });
    }

}
