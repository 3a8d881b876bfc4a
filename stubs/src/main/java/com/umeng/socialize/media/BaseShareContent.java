// Stand-in for Umeng share's BaseShareContent (sharing goes through the WeChat app, absent here):
// what a share carries to its platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    private String title;
    private String targetUrl;
    private String shareContent;

    public void setShareMedia(UMImage shareMedia) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }
}
