/*
 * Keeps the app's unpacked dist web folder current, using version codes stored through SpUtil.
 * attachDist picks the path. On the first run after an app upgrade, firstAttach replaces the
 * folder with the archives bundled in assets. Otherwise, when the stored temporary hot version is
 * newer, attachZip unpacks the first downloaded archive from GlobalSettings.ZIP_SAVE, and
 * archiverFile copies its contents over the folder. When a path succeeds it posts event 4633 on
 * Rxbus. archiverFile calls the listener that attachDist stores, so attachDist must be the entry
 * point.
 */
package com.torbelor.donghang.oaz6.version.impl;

import android.content.Context;

import com.torbelor.donghang.oaz6.listener.ArchiverListener;
import com.torbelor.donghang.oaz6.utils.CommonUtil;
import com.torbelor.donghang.oaz6.utils.CompressFilter;
import com.torbelor.donghang.oaz6.utils.FileUtil;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.utils.VersionUtils;
import com.torbelor.donghang.oaz6.utils.archiver.ArchiverManager;
import com.torbelor.donghang.oaz6.version.IHotVersionUpdate;
import com.torbelor.donghang.oaz6.version.OnHotVersionListener;

import java.io.File;

public class HotVersionUpload implements IHotVersionUpdate {
    private Context context;
    /**
     * Set by attachDist and read later by attachZip and the unpack callback.
     */
    OnHotVersionListener listener;
    /**
     * Name of the asset to copy and of the folder the web content lives in.
     */
    private String srcAsset = "dist";

    public HotVersionUpload(Context context) {
        this.context = context;
    }

    @Override
    public boolean isUpdate() {
        String hotVerCode = SpUtil.getString("hot_version_temp_code",GlobalSettings.HOT_VERSION);
        // True when the stored temporary hot version compares higher than the current one (a
        // positive compareVersion result), or when the app was upgraded since the last first-run
        // copy.
        return VersionUtils.compareVersion(hotVerCode , CommonUtil.getHotVersion())>0 || isFirstStep();
    }

    private boolean isFirstStep() {
        // Compares the version code saved by firstAttach with the installed one; a higher
        // installed code means the assets have not yet been copied for this build.
        return SpUtil.getInt("version_code")<CommonUtil.getVersionCode(context);
    }

    private void checkHotVersion() {
        String hotVerCode = SpUtil.getString("hot_version_temp_code",GlobalSettings.HOT_VERSION);
        // Only promotes the temporary code to hot_version_code when it is newer, so an older
        // temporary value never overwrites it.
        if (VersionUtils.compareVersion(hotVerCode,CommonUtil.getHotVersion()) > 0) {
            SpUtil.setString("hot_version_code",hotVerCode);
        }
    }

    @Override
    public void attachDist(OnHotVersionListener listener) {
        this.listener = listener;
        // Nothing to update: signal readiness on the bus and to the listener right away.
        if (!isUpdate()) {
            Rxbus.getInstance().post(4633, true);
            listener.onLoadSuccess();
            return;
        }

        // The first-run path takes priority over a pending downloaded update. onLoadSuccess is
        // called as soon as firstAttach returns, while attachZip leaves that call to the unpack
        // callback.
        if (isFirstStep()) {
            firstAttach();
            listener.onLoadSuccess();
        } else if (isUpdate())
            attachZip();
        else
            Rxbus.getInstance().post(4633, true);
    }

    private void firstAttach() {
            // Saved before copying, so isFirstStep turns false for this build even if a later step
            // stops early.
            SpUtil.setInt("version_code",CommonUtil.getVersionCode(context));
            this.checkHotVersion();
            //删除老的dist文件夹
            String dist = CommonUtil.getFilePath(context) + srcAsset + File.separator;
            File distFile = new File(dist);
            if (distFile.exists()) {
                // If the old folder cannot be removed, stop before copying anything; no event is
                // posted in that case.
                if (!FileUtil.deleteDir(distFile)) {
                    return;
                }
            }
            //把assets下的dist.zip考出来
            if (FileUtil.writeAssetToPhone(context, srcAsset, dist)) {
                File[] files = distFile.listFiles(new CompressFilter());
                // Each bundled archive is unpacked into the same dist folder, and APP_DIR ends up
                // holding the name derived from the last one listed.
                if (files.length > 0) {
                    for (File srcFile : files) {
                        final String srcFileName = dist + srcFile.getName();
                        GlobalSettings.APP_DIR =  FileUtil.getFileName(srcFileName);
                        //解压文件
                        ArchiverManager.getInstance().doUnArchiver(srcFileName, dist, new ArchiverListener() {
                            @Override
                            public void onEndArchiver() {
                                //删除zip文件
                                FileUtil.deleteFile(srcFileName);
                                //压缩包解压之后执行的函数
                                Rxbus.getInstance().post(4633, true);
                            }
                        });
                    }

                } else {
                    // No archive among the copied assets, so signal readiness without unpacking.
                    Rxbus.getInstance().post(4633, true);
                }
            }
    }

    private void attachZip() {
        File[] zipFiles = new File(GlobalSettings.ZIP_SAVE).listFiles(new CompressFilter());
        // No downloaded archive: report finished without touching the installed content.
        if (zipFiles.length == 0) {
            listener.onLoadSuccess();
            return ;
        }
        // Only the first archive listed is applied per call; deleteAllZip clears the rest after a
        // successful copy.
        File zipFile = zipFiles[0];
        String savePath = GlobalSettings.FILE_SAVE + FileUtil.getFileName(zipFile.getName()) ;
            if (FileUtil.isFileExist(zipFile)) {
                FileUtil.makeDir(savePath);
                //解压更新的文件
                archiverFile(zipFile.getAbsolutePath(), savePath);
            }

    }

    private void deleteAllZip() {
        File[] zipFiles = new File(GlobalSettings.ZIP_SAVE).listFiles(new CompressFilter());
        // Delete results are ignored.
        for (File file : zipFiles) {
            file.delete();
        }
    }

    private void archiverFile(final String srcFileName, final String unArchiverDir) {
        ArchiverManager.getInstance().doUnArchiver(srcFileName, unArchiverDir, "", new ArchiverListener() {
            @Override
            public void onEndArchiver() {
                boolean	flag = true;
                String targetDst = CommonUtil.getFilePath(context);
                FileUtil.makeDir(targetDst);
                //判断解压出来的目录中有没有dist
                File[] files = new File(unArchiverDir).listFiles();
                boolean hasDist = false;
                for (File file : files) {
                    // Any top-level entry whose name ends with dist counts as the folder itself.
                    if (file.getName().endsWith("dist")) {
                        hasDist = true;
                    }
                }
                // Without such an entry, the archive holds the folder's contents, so they go into
                // dist/ under the app path. For example, index.html and static/ become
                // path/dist/index.html and path/dist/static, while an archive holding dist/ is
                // copied to path/ directly.
                if (!hasDist)
                    targetDst = targetDst + "dist/";
                //拷贝解压目录内的所有文件
                File[] tmpFileArr = new File(unArchiverDir).listFiles();
                for (File srcFile : tmpFileArr) {
                    if (srcFile.isDirectory()) {
                        // Because && short-circuits, once one copy fails the remaining entries are
                        // skipped.
                        flag = flag &&FileUtil.copyOrReplaceDir(unArchiverDir, srcFile.getName(),targetDst);
                    }
                    if (srcFile.isFile()) {
                        String srcFilePath = unArchiverDir + File.separator+srcFile.getName();
                        flag = flag &&FileUtil.copyFile(srcFilePath,targetDst + srcFile.getName());
                    }
                }
                // On failure the archive, the extracted folder and hot_version_code stay as they
                // are, so isUpdate still reports an update next time.
                if (flag) {
                    //升级成功才删除文件
                    FileUtil.deleteFile(srcFileName);
                    FileUtil.deleteDir(unArchiverDir);
                    //将临时版本号修改为现行的版本号
                    SpUtil.setString("hot_version_code",SpUtil.getString("hot_version_temp_code",GlobalSettings.HOT_VERSION));
                    Rxbus.getInstance().post(4633, true);
                    deleteAllZip();
                }
                // Reached whether or not the copy succeeded, so the updating flag is cleared and
                // the listener is notified in both cases.
                GlobalSettings.isUpdating = false;
                listener.onLoadSuccess();
            }
        });
    }
}
