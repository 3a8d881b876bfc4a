// Stand-in for Umeng's UmengUpdateAgent (it asks Umeng's servers for a newer build): with no
// server it finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
