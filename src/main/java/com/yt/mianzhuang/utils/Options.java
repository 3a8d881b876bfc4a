/*
 * Builds a new Universal Image Loader option set on each call. Both cache in memory and on disk.
 * The big-list one also decodes as RGB_565, which uses two bytes a pixel instead of ARGB_8888's
 * four.
 */
package com.yt.mianzhuang.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** 图片加载参数 */
public class Options {

    /** 缓存在内存和磁盘上 */
    public static DisplayImageOptions getCachedOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** 大图列表用，RGB_565 省内存 */
    public static DisplayImageOptions getBigListActOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
