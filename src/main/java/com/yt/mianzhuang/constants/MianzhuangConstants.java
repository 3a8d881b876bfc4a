/*
 * Holds app-wide constants as static fields: action strings for update notifications, request
 * metadata, HTTP status codes, numeric bounds for cotton quality readings, regular expressions for
 * checking and stripping text, option lists for provinces and color grades, and usage tags. There
 * are no methods. Every value is fixed when the class loads, including the download path built
 * from the external storage directory.
 */
package com.yt.mianzhuang.constants;

import android.os.Environment;

public class MianzhuangConstants {

    /**
     * Each action string starts with "com.yt.mianzhuang."; code that compares against the exact
     * text stops matching if one is renamed.
     */
    public static final String APPLY_MODIFY_UPDATE = "com.yt.mianzhuang.apply.refresh";
    public static final String TAB_UPDATE = "com.yt.mianzhuang.tab.update";
    public static final String BATCH_MODIFY_UPDATE = "com.yt.mianzhuang.batch.refresh";
    public static final String COMPARISON_UPDATE = "com.yt.mianzhuang.comparison.update";
    public static final String UPDATE_SEARCHVIEWANDDATA = "com.yt.mianzhuang.viewanddata.update";
    public static final String CROSS_EVENT_NOTIFICATION = "com.yt.mianzhuang.react.synchronized.cross";
    public static final String USER_LOGIN_REACT = "com.yt.mianzhuang.user.login.react";

    public static final String DEVICETYPE = "android";
    public static final String VERSIONTYPE = "3.2";
    public static final String QINIU_TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";
    public static final String QINIU_ROOT = "http://images.example/";

    /** 正则表达式：验证批号 */
    public static final String REGEXP_BATCHNUMBER = "6[0-9]{10}";

    public final static String RN_VERSION = "version";

    public final static String ERROR = "error";
    public final static int ERROR_CODE = 500;

    /**
     * These are the standard HTTP status numbers; 204 is the No Content status, here named for
     * delete responses.
     */
    public final static int HTTP_STATUS_OK = 200;
    public final static int HTTP_STATUS_UNAUTHORIZED = 401;
    public final static int HTTP_STATUS_CREATED = 201;
    public final static int HTTP_STATUS_DELETE = 204;

    public final static int HTTP_STATUS_BADREQUEST = 400;
    public final static int HTTP_STATUS_FORBIDEN = 403;
    public final static int HTTP_STATUS_NOTFOUND = 404;
    /**
     * 长度
     */
    public static final int LENGTH_MIN_VALUE = 77;
    public static final int LENGTH_MAX_VALUE = 100;
    /**
     * 粉尘程度
     */
    public static final double DUST_MIN_VALUE = 0;
    /**
     * Unlike the other ranges, the dust bounds are doubles, so fractional readings such as 2.5
     * fall between 0 and 5.0 without rounding.
     */
    public static final double DUST_MAX_VALUE = 5.0;

    /**
     * 强度
     */
    public static final int STRENGTH_MIN_VALUE = 24;
    public static final int STRENGTH_MAX_VALUE = 33;

    /**
     * 含水率
     */
    public static final int WET_MIN_VALUE = 0;
    public static final int WET_MAX_VALUE = 10;

    public static final int ROWS = 10;

    /**
     * 	文件根目录
     */
    public static final String File_ROOT_PATH = Environment.getExternalStorageDirectory()
            + "/mianzhuang/downloads";

    //各种标记类型
    public static final String USAGE_COMPARE = "compare";
    /**
     * These tags sit beside USAGE_COMPARE as one set of marker types, and each compares by exact,
     * case-sensitive text, such as "shopCart".
     */
    public static final String USAGE_FAVOR = "favor";
    public static final String USAGE_SHOPCART = "shopCart";


    //地址选定的省份
    public static final String[] provinceStrs = {"安徽", "北京", "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "河南", "黑龙江", "湖北", "湖南", "吉林", "江苏", "江西", "辽宁", "内蒙古", "宁夏", "青海", "山东", "山西", "陕西", "上海", "四川", "天津", "西藏", "新疆", "云南", "浙江", "重庆"};


    //匹配所有html标签的正则表达式
    public static final String regEx_html = "<[^>]+>";

    //匹配所有的空格，回车，换行，制表等
    public static final String regEx_space = "\\s*|\t|\r|\n";

    //匹配脚本标签和样式标签的正则表达式
    public static final String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
    /**
     * The lazy quantifier makes each style block end at its first closing tag, and [\s\S] lets a
     * match span newlines, which "." would not.
     */
    public static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";


    //色度
    public static final String[] colorStr = {"白棉1级", "白棉2级", "白棉3级", "白棉4级", "白棉5级",
            "淡点污棉1级", "淡点污棉2级", "淡点污棉3级", "淡黄染棉1级", "淡黄染棉2级", "淡黄染棉3级",
            "黄染棉1级", "黄染棉2级"};

    //匹配字母、数字、汉字以外字符的正则
    public static final String regEx_noSympol = "[^a-zA-Z0-9\\u4e00-\\u9fa5]";

    public static final String regEx_china = "[\\u4e00-\\u9fa5]+";
}
