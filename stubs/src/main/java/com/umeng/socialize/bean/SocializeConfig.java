// Stand-in for Umeng share's SocializeConfig (sharing goes through the WeChat app, absent here):
// takes the platforms a share service offers.
package com.umeng.socialize.bean;

public class SocializeConfig {

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }
}
