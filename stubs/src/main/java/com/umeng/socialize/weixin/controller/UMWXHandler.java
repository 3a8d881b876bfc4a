// Stand-in for Umeng share's UMWXHandler: the WeChat platform, which needs the WeChat app. A
// desktop JVM has none, so there is nothing to set up and the share service answers "not sent".
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void addToSocialSDK() {
    }
}
