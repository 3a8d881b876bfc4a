// Stand-in for Umeng share's SocializeEntity (sharing goes through the WeChat app, absent here):
// the share session handed back to a post listener; the app does not read it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
