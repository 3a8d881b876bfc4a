// Stand-in for Umeng share's SHARE_MEDIA (sharing goes through the WeChat app, absent here): the
// platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
