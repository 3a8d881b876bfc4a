// Stand-in for Baidu Mobile Statistics' StatService (it reports to Baidu's servers): records the
// app key it is given.
package com.baidu.mobstat;

public class StatService {

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
