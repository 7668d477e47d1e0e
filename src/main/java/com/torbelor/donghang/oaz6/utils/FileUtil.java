/*
 * Static file-system helpers: path parsing, directory creation, recursive copy and delete, size
 * totals, copying asset folders to disk, and stream copying. Recursive copying is built on
 * copyFile, writeStream and copy. Most helpers report failure as false instead of throwing, and
 * print any I/O exception they catch.
 */
package com.torbelor.donghang.oaz6.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * 地址或路径的最后一段,带扩展名,如 http://host/files/dist.zip -> dist.zip
     */
    public static String getFileFullName(String url) {
        // When there is no '/', lastIndexOf returns -1 and the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 去掉目录和扩展名的文件名,如 /a/b/dist.zip -> dist
     */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading-dot name such as ".config" whole instead of returning
        // "".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean makeDir(String dir) {
        File file = new File(dir);
        // Returns true when the directory already exists, and false when the path is an existing
        // file or cannot be created.
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return isFileExist(new File(path));
    }

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    /**
     * 把 srcParentDir/dirName 复制为 targetDir/dirName,先删除已有的
     */
    public static boolean copyOrReplaceDir(String srcParentDir, String dirName, String targetDir) {
        File src = new File(srcParentDir, dirName);
        File dst = new File(targetDir, dirName);
        // The old target is removed first, so no files from an earlier copy stay mixed in; the
        // method stops if it cannot be removed.
        if (dst.exists() && !deleteDir(dst)) {
            return false;
        }
        return copyDir(src, dst);
    }

    /**
     * Stops at the first failing child and leaves the files already copied in place. A src that is
     * missing or not a directory gives false after dst has been created.
     */
    private static boolean copyDir(File src, File dst) {
        if (!dst.isDirectory() && !dst.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            File target = new File(dst, child.getName());
            boolean ok = child.isDirectory() ? copyDir(child, target)
                    : copyFile(child.getAbsolutePath(), target.getAbsolutePath());
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public static boolean copyFile(String src, String dst) {
        try {
            return writeStream(new FileInputStream(src), new File(dst));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for directories and for paths that do not exist.
        return file.isFile() && file.delete();
    }

    /**
     * 递归删除目录;目录不存在也算成功
     */
    public static boolean deleteDir(String dir) {
        return deleteDir(new File(dir));
    }

    /**
     * Child deletions are best effort and their results are ignored; the return value only says
     * whether dir itself is now gone. A path that never existed therefore returns true, and a
     * plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
        return !dir.exists();
    }

    /**
     * 目录(或文件)的总字节数
     */
    public static long getFileSize(String path) {
        return sizeOf(new File(path));
    }

    /**
     * A path that does not exist has no length and no children, so it counts as 0 bytes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 把 assets 下的目录 assetPath 递归复制到 destDir;目录不存在或为空时返回 false
     */
    public static boolean writeAssetToPhone(Context context, String assetPath, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetPath);
            if (names == null || names.length == 0) {
                return false;
            }
            makeDir(destDir);
            for (String name : names) {
                String child = assetPath + "/" + name;
                String[] sub = assets.list(child);
                boolean ok;
                // An entry that lists children is handled as a folder; an entry with an empty
                // listing is opened as a file.
                if (sub != null && sub.length > 0) {
                    ok = writeAssetToPhone(context, child, new File(destDir, name).getPath());
                } else {
                    ok = writeStream(assets.open(child), new File(destDir, name));
                }
                // Stops at the first failure and leaves the files already written in destDir.
                if (!ok) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把 in 的内容全部写入 out;两者都不关闭
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // The copy is done in 8 KB chunks until end of stream; the caller keeps ownership of both
        // streams.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Takes ownership of in and always closes it. It creates dst's parent directories and
     * overwrites dst.
     */
    private static boolean writeStream(InputStream in, File dst) {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            try (OutputStream out = new FileOutputStream(dst)) {
                copy(in, out);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
