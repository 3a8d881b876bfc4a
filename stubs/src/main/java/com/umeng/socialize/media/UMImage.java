// Stand-in for Umeng share's UMImage (sharing goes through the WeChat app, absent here): an image
// to share, given as a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resourceId) {
    }
}
