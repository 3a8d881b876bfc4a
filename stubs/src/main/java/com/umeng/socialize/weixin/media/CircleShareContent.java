// Stand-in for Umeng share's CircleShareContent (sharing goes through the WeChat app, absent
// here): a share to WeChat Moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
