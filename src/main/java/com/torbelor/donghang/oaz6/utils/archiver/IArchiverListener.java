/*
 * Callbacks for one extraction, called in the order start, one progress per entry, end.
 */
package com.torbelor.donghang.oaz6.utils.archiver;

/**
 * 解压进度回调,在解压线程上回调
 */
public interface IArchiverListener {
    void onStartArchiver();

    void onProgressArchiver(int current, int total);

    void onEndArchiver();
}
