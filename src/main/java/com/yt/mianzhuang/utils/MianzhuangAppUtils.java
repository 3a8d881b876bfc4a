package com.yt.mianzhuang.utils;

/**
 * 各界面共用的小工具。
 */
public class MianzhuangAppUtils {

    /** 毫秒时间戳转成 yyyy-MM-dd */
    public static String stampToDate(long time) {
        return DateUtils.getDateStringFromTime(String.valueOf(time));
    }
}
