// Stand-in for Umeng's analytics MobclickAgent (it reports to Umeng's servers): takes the page
// sessions it is told about and reports them nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
