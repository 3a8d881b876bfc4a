// Stand-in for Umeng's UmengUpdateAgent (it asks Umeng's servers for a newer build): records the
// calls; with no server it finds no update.
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UmengUpdateAgent {

    private static final List<String> calls = new ArrayList<String>();

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        calls.add("setUpdateOnlyWifi " + updateOnlyWifi);
    }

    public static void update(Context context) {
        calls.add("update " + context.getClass().getSimpleName());
    }

    /** The calls made so far, e.g. "setUpdateOnlyWifi false". */
    public static List<String> getCalls() {
        return Collections.unmodifiableList(calls);
    }
}
