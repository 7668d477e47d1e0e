/*
 * Implements the file manager over external storage: total and free size come from StatFs block
 * counts, while cache size and clearing act on the app directory through FileUtil.
 */
package com.torbelor.donghang.oaz6.manager.impl;

import android.os.Environment;
import android.os.StatFs;

import com.baidu.mapapi.common.EnvironmentUtilities;
import com.torbelor.donghang.oaz6.manager.IFileManager;
import com.torbelor.donghang.oaz6.utils.FileUtil;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;

import java.io.File;

public class FileManagerImpl implements IFileManager {

    @Override
    public Long getAllMemory() {
        return null;
    }

    @Override
    public Long getSDCardCacheSize() {
        return FileUtil.getFileSize(GlobalSettings.APP_PATH);
    }

    @Override
    public boolean clearSDCard() {
        return FileUtil.deleteDir(GlobalSettings.APP_PATH);
    }

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );

    }

    @Override
    public long getTotalExternalMemorySize() {
        if (isSDCardEnable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Total bytes are block count times block size; for example, 1,000,000 blocks of 4096
            // bytes give 4,096,000,000.
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            // -1 marks unmounted storage, so callers must check for it before treating the result
            // as a size.
            return -1;
        }
    }

    @Override
    public String getFreeSpace() {
        if (!isSDCardEnable()) {
            return "sdcard unable!";
        }
        StatFs stat = new StatFs(EnvironmentUtilities.getSDCardPath());
        // Free space is reported in kilobytes as a decimal string; for example, 2048 free blocks
        // of 4096 bytes give "8192".
        return String.valueOf(stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 );

    }

}
