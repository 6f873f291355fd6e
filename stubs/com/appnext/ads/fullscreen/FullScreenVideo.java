package com.appnext.ads.fullscreen;

import android.content.Context;

/**
 * Stand-in for the Appnext SDK (not rebuilt here): a full-screen video ad.
 */
public class FullScreenVideo extends Video {

    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }
}
