package app.appnext.ads;

import com.fast.charger.lite.R;

/**
 * Stand-in for the ad SDK (not rebuilt here): the SDK's names for the app's resources.
 */
public class AppResources {

    public static class DrawableResources {
        public static final int ad_appnext_privacy = R.drawable.ad_appnext_privacy;
    }
}
