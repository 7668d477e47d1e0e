/*
 * Downloads a URL through the Retrofit Service on RxJava's io scheduler and streams the body to a
 * file. Progress is reported as whole percentages, and only when the value changes. Every callback
 * after onStartDownload arrives on an io thread, so UI work must be handed back to the main
 * thread.
 */
package com.torbelor.donghang.oaz6.utils;

import com.torbelor.donghang.oaz6.callback.DownloadCallback;
import com.torbelor.donghang.oaz6.http.manager.RetrofitManager;
import com.torbelor.donghang.oaz6.http.service.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 文件下载;回调在 io 线程上
 */
public final class DownloadUtil {

    private DownloadUtil() {
    }

    /**
     * onStartDownload runs synchronously on the caller's thread before the request is subscribed.
     */
    public static void download(String url, final String savePath, final DownloadCallback callback) {
        callback.onStartDownload();
        RetrofitManager.createService(Service.class).download(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        writeFile(body, savePath, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error reaches the callback as its message text, which becomes
                        // "null" when the throwable has no message.
                        callback.onFail(String.valueOf(throwable.getMessage()));
                    }
                });
    }

    private static void writeFile(ResponseBody body, String savePath, DownloadCallback callback) {
        try {
            // contentLength is -1 when the size is unknown. In that case no intermediate progress
            // is sent, only the final 100.
            long total = body.contentLength();
            File file = new File(savePath);
            // Missing parent directories are created; any existing file at savePath is
            // overwritten.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Example: with total 20000 and a first read of 8192 bytes, 819200 / 20000
                        // gives 40 after integer division, so onProgress(40) fires once. A later
                        // read that still gives 40 is skipped because last already holds 40.
                        int percent = (int) (done * 100 / total);
                        if (percent != last) {
                            last = percent;
                            callback.onProgress(percent);
                        }
                    }
                }
                // This ensures 100 is always reported on success, including when the length is
                // unknown or the last chunk left the percentage below 100.
                if (last != 100) {
                    callback.onProgress(100);
                }
            } finally {
                out.close();
                in.close();
                body.close();
            }
        } catch (Exception e) {
            callback.onFail(String.valueOf(e.getMessage()));
            return;
        }
        // onFinishDownload is reached only after writing and closing finished without an
        // exception, and never after onFail.
        callback.onFinishDownload(savePath);
    }
}
