/*
 * Manages subdirectories of a SinaWeather folder on primary external storage. getOrCreateDir
 * returns a named subdirectory, creating it on first use and placing a .nomedia marker in the
 * root; it returns null when storage is not mounted or the directory cannot be created. getAllDirs
 * collects whichever of the bmp, share and Downloads directories could be obtained. The remaining
 * helpers test the mount state and file existence and strip a path down to its file name.
 */
package com.weibo.sinaweather.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 外部存储目录管理。
 */
public final class FileStorage {
    public static final String DIR_ROOT = "SinaWeather";
    public static final String DIR_DOWNLOADS = "Downloads";
    public static final String DIR_BMP = "bmp";
    public static final String DIR_SHARE = "share";

    /**
     * 获取并创建存储目录（在存储卡）。
     *
     * @param dir 目录名称。
     * @return 返回File实例。
     */
    public static File getOrCreateDir(String dir) {
        File dirFile = null;
        // Returns null before building any path when storage is not mounted, so every caller has
        // to handle null.
        if (!isExternalStorageMounted()) {
            return null;
        }
        File extDir = Environment.getExternalStorageDirectory();
        File baseDir = new File(extDir, DIR_ROOT);
        dirFile = new File(baseDir, dir);
        // An existing path is returned as is; the .nomedia file is written only on the call that
        // actually creates the directory.
        if (dirFile.exists()) {
            return dirFile;
        } else {
            // 创建目录
            if (dirFile.mkdirs()) {
                // 存在Root目录即可（存在dirFile意味着存在baseDir）
                File noMediaFile = new File(baseDir, ".nomedia");
                // The marker sits in the root, so media scanners skip every subdirectory. One zero
                // byte is written, and an IOException is only printed, so the new directory is
                // still returned.
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                        BufferedOutputStream buf = new BufferedOutputStream(
                                new FileOutputStream(noMediaFile));
                        buf.write(0);
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return dirFile;
            }
        }

        // Reached only when mkdirs returns false.
        return null;
    }

    /**
     * @return 返回所有目录。
     */
    public final static ArrayList<File> getAllDirs() {
        // Creates any missing directory as a side effect; on unmounted storage the returned list
        // is empty.
        ArrayList<File> allDirs = new ArrayList<File>();
        File bmpDir = getOrCreateDir(DIR_BMP);
        if (bmpDir != null) {
            allDirs.add(bmpDir);
        }
        File shareDir = getOrCreateDir(DIR_SHARE);
        if (shareDir != null) {
            allDirs.add(shareDir);
        }
        File dlDir = getOrCreateDir(DIR_DOWNLOADS);
        if (dlDir != null) {
            allDirs.add(dlDir);
        }
        return allDirs;
    }


    /**
     * 外部存储是否存在。
     */
    public static boolean isExternalStorageMounted() {
        if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 获取文件名（去掉路径和查询参数）。
     */
    public static String getFileName(String pathAndName) {
        // For example, "a/b/c.png?x=1" keeps its last segment "c.png?x=1", and the query is then
        // cut to leave "c.png". Because split drops trailing empty pieces, "a/b/" yields "b".
        String[] fileStrs = pathAndName.split("/");
        String fileName = pathAndName;
        if (fileStrs.length != 1) {
            fileName = fileStrs[fileStrs.length - 1];
        }
        fileStrs = fileName.split("\\?");
        // The length is 0 only when the name consists solely of '?' characters, in which case the
        // name is kept unchanged.
        if (fileStrs.length > 0) {
            fileName = fileStrs[0];
        }
        return fileName;
    }

    /**
     * 判断文件是否存在。
     */
    public static boolean fileExists(final File f) {
        if (f == null || !f.exists()) {
            return false;
        }
        return true;
    }
}
