/*
 * Measures a file, or a directory by adding up its files recursively, and prints the byte count in
 * binary units.
 */
package com.yt.mianzhuang.utils;

import java.io.File;
import java.text.DecimalFormat;

/** 文件大小 */
public class FileSizeUtil {

    /** 文件或文件夹（含其中所有文件）的大小，如 "1.5MB" */
    public static String getAutoFileOrFilesSize(String path) {
        return FormetFileSize(getSize(new File(path)));
    }

    /**
     * Anything that is not a directory reports File.length(), which is 0 for a missing path. A
     * directory whose listing fails adds 0.
     */
    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** 字节数转成 B、KB、MB、GB */
    public static String FormetFileSize(long size) {
        // Each step divides by 1024 and keeps at most two decimals: 1023 gives "1023B", 1536 gives
        // "1.5KB".
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
