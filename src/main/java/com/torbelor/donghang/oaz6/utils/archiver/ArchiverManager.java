/*
 * Extracts zip files into a directory on one background thread and reports to an
 * IArchiverListener. Each request runs start, then one progress call per entry, then end. End runs
 * even when extraction throws, and that exception is only printed. Because the executor has a
 * single thread, requests run one at a time in the order they were submitted.
 */
package com.torbelor.donghang.oaz6.utils.archiver;

import com.torbelor.donghang.oaz6.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip,在后台线程执行;失败时也会回调 onEndArchiver
 */
public class ArchiverManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ArchiverManager instance;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private ArchiverManager() {
    }

    public static ArchiverManager getInstance() {
        if (instance == null) {
            synchronized (ArchiverManager.class) {
                if (instance == null) {
                    instance = new ArchiverManager();
                }
            }
        }
        return instance;
    }

    public void doUnArchiver(String srcFile, String destDir, IArchiverListener listener) {
        // Passes a null password, which the four-argument form does not use anyway.
        doUnArchiver(srcFile, destDir, null, listener);
    }

    /**
     * @param password 不支持加密的 zip,忽略
     */
    public void doUnArchiver(final String srcFile, final String destDir, String password,
                             final IArchiverListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStartArchiver();
                try {
                    unzip(srcFile, destDir, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    listener.onEndArchiver();
                }
            }
        });
    }

    private void unzip(String srcFile, String destDir, IArchiverListener listener) throws Exception {
        ZipFile zip = new ZipFile(srcFile);
        try {
            // total is the entry count with directories included, so progress ends at total/total;
            // e.g. a folder plus two files reports (1,3), (2,3), (3,3).
            int total = zip.size();
            int current = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The output path is destDir joined with the entry's stored name, so the archive's
                // folder layout is rebuilt under destDir.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created here because an archive may list a file without a
                    // separate entry for its folder.
                    out.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream os = new FileOutputStream(out);
                    try {
                        FileUtil.copy(in, os);
                    } finally {
                        os.close();
                        in.close();
                    }
                }
                current++;
                listener.onProgressArchiver(current, total);
            }
        } finally {
            zip.close();
        }
    }
}
