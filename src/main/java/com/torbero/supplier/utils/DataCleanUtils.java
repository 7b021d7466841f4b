package com.torbero.supplier.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Measures and clears the app's cache and files folders.
 */
public class DataCleanUtils {

    /**
     * Total size in bytes of all files below the folder.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        for (File f : file.listFiles()) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * Bytes as KB, MB or GB with at most one decimal, e.g. "0KB", "12.5KB", "3.2MB".
     */
    public static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }

    public static void cleanInternalCache(Context context) {
        deleteDirectoryTree(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        deleteDirectoryTree(context.getExternalCacheDir());
    }

    public static void cleanFiles(Context context) {
        deleteDirectoryTree(context.getFilesDir());
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void deleteDirectoryTree(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                deleteWithFile(f);
            }
        }
    }

    /**
     * Deletes the file, or the folder with everything inside it.
     */
    public static void deleteWithFile(File file) {
        deleteDirectoryTree(file);
        file.delete();
    }
}
