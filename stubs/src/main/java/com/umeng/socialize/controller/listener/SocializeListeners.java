// Stand-in for Umeng share's SocializeListeners (sharing goes through the WeChat app, absent
// here): holds the listener told how a post went.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 means sent. */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
