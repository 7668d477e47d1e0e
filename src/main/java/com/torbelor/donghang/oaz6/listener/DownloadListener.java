/*
 * Adapts the download callback so subclasses must handle only the finished path; start, progress
 * and failure default to doing nothing.
 */
package com.torbelor.donghang.oaz6.listener;

import com.torbelor.donghang.oaz6.callback.DownloadCallback;

public abstract class DownloadListener implements DownloadCallback {

    @Override
    public void onStartDownload() {

    }

    @Override
    public abstract void onFinishDownload(String downloadPath);

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFail(String errorInfo) {

    }

}
