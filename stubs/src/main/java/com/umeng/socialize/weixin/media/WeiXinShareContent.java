// Stand-in for Umeng share's WeiXinShareContent (sharing goes through the WeChat app, absent
// here): a share to a WeChat friend.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
