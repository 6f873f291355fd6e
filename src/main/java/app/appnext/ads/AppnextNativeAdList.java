/*
 * Loads a batch of Appnext native ads through one AppnextAPI and wraps each as an AppnextNativeAd
 * that shares that API. Each child's shown, bind, impression, dismissed, clicked, leave and
 * rewarded events are forwarded to the list's own listener as if the list raised them. The child
 * load results are only logged. The list owns the API: destroy finishes it, while the children,
 * marked external, leave it alone.
 */
package app.appnext.ads;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppnextNativeAdList extends AdNativeListBase {

    private static final Logger2 log = LoggerProvider.get("AdNativeListAppnext");

    /**
     * Owned by the list and shared with every child ad.
     */
    private AppnextAPI api;
    /**
     * Replaced as a whole on each successful load.
     */
    private List<AdBase> ads;

    @Override
    public void load(Context context, final Map<String, Object> config, AdListener<AdNativeListBase> adListener) {
        this.config = AdUtils.parseSettings(config);

        AdRequestTracker<AdNativeListBase> tracker = new AdRequestTracker<>();
        AdConfig adConfig = AdUtils.createConfig(AdUtils.getConfigKey(config), this);
        final AdListener<AdNativeListBase> wrapper = new AdListenerWrapper<AdNativeListBase>(tracker, adConfig, adListener);
        tracker.init(this, AdUtils.getTimeout(config), wrapper, log);

        if (!AdUtils.isAppnextAvailable()) {
            // library not exist
            log.debug("onFailed library not exist");
            AdUtils.notifyFailed(adType, wrapper, this, 6, "library not exist", "library not exist");
        } else {
            final String adId = AdUtils.getAdId(config);
            // The config is parsed again here only to read the count for the request.
            int count = AdUtils.parseSettings(config).getCount();

            AppnextAPI api = new AppnextAPI(context, adId);
            api.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> result) {
                    // A null or empty result is reported as NoFill. Null entries are skipped, so
                    // ads can hold fewer items than the result.
                    if (result != null && result.size() > 0) {
                        List<AdBase> ads = new ArrayList<AdBase>();
                        for (int i = 0; i < result.size(); i++) {
                            AppnextAd appnextAd = result.get(i);
                            if (appnextAd != null) {
                                // The child gets the shared api and an already-loaded ad. Its load
                                // below therefore sends no request and only installs this
                                // forwarding listener.
                                AppnextNativeAd nativeAd = new AppnextNativeAd(config, api, appnextAd);
                                nativeAd.load(context, config, new AdListener<AdBase>() {
                                    @Override
                                    public void onLoad(AdBase ad) {
                                        log.debug("onLoadInNativeList");
                                    }

                                    @Override
                                    public void onLoaded(AdBase ad) {
                                        log.debug("onLoadedInNativeList");
                                    }

                                    @Override
                                    public void onFailed(AdBase ad, int errorCode, String errorMessage, Object extra) {
                                        log.debug("onFailedInNativeList code:" + errorCode + " msg:" + errorMessage + " err:" + extra);
                                    }

                                    @Override
                                    public void onShown(AdBase ad) {
                                        log.debug("onShownInNativeList");
                                        wrapper.onShown(AppnextNativeAdList.this);
                                    }

                                    @Override
                                    public void onBind(AdBase ad) {
                                        log.debug("onBindInNativeList");
                                        wrapper.onBind(AppnextNativeAdList.this);
                                    }

                                    @Override
                                    public void onImpression(AdBase ad) {
                                        log.debug("onImpressionInNativeList");
                                        wrapper.onImpression(AppnextNativeAdList.this);
                                    }

                                    @Override
                                    public void onDismissed(AdBase ad) {
                                        log.debug("onDismissedInNativeList");
                                        wrapper.onDismissed(AppnextNativeAdList.this);
                                    }

                                    @Override
                                    public void onClicked(AdBase ad) {
                                        log.debug("onClickedInNativeList");
                                        wrapper.onClicked(AppnextNativeAdList.this);
                                    }

                                    @Override
                                    public void onLeave(AdBase ad) {
                                        log.debug("oonLeaveInNativeList");
                                        wrapper.onLeave(AppnextNativeAdList.this);
                                    }

                                    @Override
                                    public void onRewarded(AdBase ad, final AdListener.AdReward reward) {
                                        log.debug("onRewardedInNativeList");
                                        wrapper.onRewarded(AppnextNativeAdList.this, reward);
                                    }
                                });
                                ads.add(nativeAd);
                            }
                        }
                        log.debug("onAdsLoaded");
                        // ads is set before onLoaded, so the listener can already read it through
                        // getAds.
                        AppnextNativeAdList.this.ads = ads;
                        wrapper.onLoaded(AppnextNativeAdList.this);
                    } else {
                        log.debug("onAdsLoadedError:NoFill");
                        wrapper.onFailed(AppnextNativeAdList.this, 1, "NoFill", "NoFill");
                    }
                }

                @Override
                public void onError(String error) {
                    log.debug("onAdError:" + error);
                    wrapper.onFailed(AppnextNativeAdList.this, 1, error, error);
                }
            });
            log.debug("loadAds");

            // onLoad and the timeout tracker follow once the request has been issued.
            api.loadAds(new AppnextAdRequest().setCount(count));
            wrapper.onLoad(this);
            tracker.start();
            this.api = api;
        }
    }

    /** The ads of the last successful load, or null before one. */
    public List<AdBase> getAds() {
        return ads;
    }

    @Override
    public void destroy() {
        log.debug("destroy:" + api);
        // Children never finish the shared api, so this is the only place it is finished.
        if (api != null) {
            api.finish();
        }
    }
}
