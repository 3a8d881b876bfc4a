// Stand-in for Baidu Mobile Statistics' StatService (it reports to Baidu's servers): takes the app
// key it is given and reports nothing.
package com.baidu.mobstat;

public class StatService {

    public static void setAppKey(String key) {
    }
}
