// Stand-in for Umeng share's UMSocialService: sharing goes through the WeChat app, which a desktop
// JVM lacks. Records what it is handed and answers every post as "not sent" (non-200 status).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSocialService {

    /** The status a post gets when the platform's app is not installed; 200 would mean sent. */
    private static final int STATUS_NOT_SENT = 40000;

    private final SocializeConfig config = new SocializeConfig();
    private final List<BaseShareContent> postedContents = new ArrayList<BaseShareContent>();
    private BaseShareContent shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        postedContents.add(shareMedia);
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, STATUS_NOT_SENT, new SocializeEntity());
        }
    }

    /** The content set when each post was asked for, oldest first. */
    public List<BaseShareContent> getPostedContents() {
        return Collections.unmodifiableList(postedContents);
    }
}
