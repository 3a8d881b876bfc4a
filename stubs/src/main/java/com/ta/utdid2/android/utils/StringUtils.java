// Stand-in for the UTDID SDK's StringUtils (the SDK ships only as a prebuilt device library): the
// one text check the app uses.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
