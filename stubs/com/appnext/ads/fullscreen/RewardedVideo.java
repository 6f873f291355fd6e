package com.appnext.ads.fullscreen;

import android.content.Context;

/**
 * Stand-in for the Appnext SDK (not rebuilt here): a rewarded video ad.
 */
public class RewardedVideo extends Video {

    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }
}
