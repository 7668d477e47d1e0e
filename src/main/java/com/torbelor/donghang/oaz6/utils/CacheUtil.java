/*
 * Stores one byte array per key as a file named after that key. Every CacheUtil instance points at
 * the same directory, so values written through one instance can be read through another.
 */
package com.torbelor.donghang.oaz6.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存:每个 key 一个文件,放在 filesDir/CacheUtil 下(不在 cacheDir,清除缓存时不会被删)
 */
public class CacheUtil {

    /**
     * The key is used directly as a file name inside this directory, so it must be a valid file
     * name.
     */
    private final File dir;

    private CacheUtil(File dir) {
        this.dir = dir;
    }

    /**
     * Each call makes the directory if it is missing and returns a new, stateless wrapper around
     * it.
     */
    public static CacheUtil get(Context context) {
        File dir = new File(context.getFilesDir(), "CacheUtil");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new CacheUtil(dir);
    }

    /**
     * This replaces any earlier value for the key; an I/O failure is printed and swallowed, so the
     * caller gets no sign that the write failed.
     */
    public void put(String key, byte[] value) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 key 对应的数据,不存在时返回 null
     */
    public byte[] getAsBinary(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        // The whole file is loaded into memory; a read failure gives null, the same result as a
        // missing key.
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
