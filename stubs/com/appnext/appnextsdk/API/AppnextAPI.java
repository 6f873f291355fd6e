package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Appnext SDK (not rebuilt here): answers a load on the main looper with as many ads as asked for, made from the placement
 * and the index, and records the impressions, clicks and privacy clicks it is told of.
 */
public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    /** What the SDK was told, in order: "impression:", "click:", "privacy:" and the ad's title, or "finish:" and the placement. */
    public static final List<String> events = new ArrayList<>();

    private final String placementId;
    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the ads locally from the placement and index, unlike the Appnext SDK, which fetches
     * native ads from its servers.
     */
    public void loadAds(final AppnextAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError("Placement id is empty");
                    return;
                }
                ArrayList<AppnextAd> ads = new ArrayList<>();
                for (int i = 0; i < request.getCount(); i++) {
                    ads.add(new AppnextAd("Ad " + placementId + " " + (i + 1), "Sponsored app for " + placementId,
                            "Install " + (i + 1), String.valueOf(3 + i % 3 * 0.5)));
                }
                listener.onAdsLoaded(ads);
            }
        });
    }

    public void adImpression(AppnextAd ad) {
        events.add("impression:" + ad.getAdTitle());
    }

    public void adClicked(AppnextAd ad) {
        events.add("click:" + ad.getAdTitle());
    }

    public void privacyClicked(AppnextAd ad) {
        events.add("privacy:" + ad.getAdTitle());
    }

    public void finish() {
        events.add("finish:" + placementId);
        listener = null;
    }
}
