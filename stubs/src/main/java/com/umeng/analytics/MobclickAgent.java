// Stand-in for Umeng's analytics MobclickAgent (it reports to Umeng's servers): records the page
// sessions it is told about.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    private static final List<String> calls = new ArrayList<String>();

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getSimpleName());
    }

    /** The calls made so far, e.g. "onResume MainActivity". */
    public static List<String> getCalls() {
        return Collections.unmodifiableList(calls);
    }
}
