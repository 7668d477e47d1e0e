/*
 * DownloadUtil.download calls onStartDownload on the caller's thread, then onProgress, and then
 * either onFinishDownload or onFail.
 */
package com.torbelor.donghang.oaz6.callback;

/**
 * 下载回调,可能在工作线程上回调
 */
public interface DownloadCallback {
    void onStartDownload();

    void onFinishDownload(String path);

    /**
     * @param percent 0-100
     */
    void onProgress(int percent);

    void onFail(String errorInfo);
}
