/*
 * Accepts only regular files whose name ends in ".zip", in any case, so "DIST.ZIP" passes while
 * directories and other files are rejected.
 */
package com.torbelor.donghang.oaz6.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * 只保留 zip 压缩包
 */
public class CompressFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".zip");
    }
}
