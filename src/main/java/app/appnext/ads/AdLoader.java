/*
 * Singleton that forwards ad work to AdManager by placement id: loadAd builds a default request
 * for the placement with no listener, and showAd passes placement, colour and wait time through
 * unchanged.
 */
package app.appnext.ads;

import android.content.Context;

public class AdLoader {

    /**
     * Captured at class load, so AppContext must be ready first.
     */
    private static final Context appContext = AppContext.getContext();

    private static AdLoader instance;

    private AdLoader() {
    }

    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void loadAd(String placementId) {
        AdManager.getInstance(appContext).loadAd(appContext,
                new AdManager.AdRequest.AdRequestBuilder(appContext, placementId)
                        .build(),
                null);
    }

    /**
     * Shows the placement's loaded ad, or the one that loads within waitMillis.
     */
    public void showAd(String placementId, int backgroundColor, long waitMillis) {
        AdManager.getInstance(appContext).showAd(placementId, backgroundColor, waitMillis);
    }
}
