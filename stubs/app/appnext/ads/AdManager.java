package app.appnext.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK (not rebuilt here): loads a request through the app's Appnext adapters: a request with a view binder gets
 * AppnextNativeAd, bound into the request's container once loaded; one without gets a full-screen
 * AppnextRewardedVideoAd. Each placement's last loaded ad is kept unless the request turns caching
 * off. The stand-in neither preloads nor refreshes.
 */
public class AdManager {

    private static AdManager instance;

    private final Map<String, AdData> loadedAds = new HashMap<>();
    private final Map<String, Long> pendingShows = new HashMap<>();

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAd(Context context, AdRequest request, AdListener2 listener) {
        Map<String, Object> config = new HashMap<>();
        config.put(AdUtils.KEY_AD_ID, request.placementId);
        config.put(AdUtils.KEY_TIMEOUT, request.timeout);
        config.put(AdUtils.KEY_COUNT, request.count);
        config.put(AdUtils.KEY_REQUEST, request);
        if (request.viewBinder != null) {
            new AppnextNativeAd().load(context, config, new Callbacks<AdBase>(context, request, listener));
        } else {
            config.put(AdUtils.KEY_SUB_TYPE, AdSubType.FULL_SCREEN.getValue());
            new AppnextRewardedVideoAd().load(context, config, new Callbacks<AdRewardedBase>(context, request, listener));
        }
    }

    /** Shows a loaded full-screen ad. */
    public static void showAd(Context context, AdData adData, AdRequest request) {
        if (adData instanceof AdRewardedBase) {
            ((AdRewardedBase) adData).show();
        }
    }

    /**
     * Shows the placement's kept ad, or the next one it loads within waitMillis. The stand-in's
     * video draws no background, so the colour is not used.
     */
    public void showAd(String placementId, int backgroundColor, long waitMillis) {
        AdData ad = loadedAds.remove(placementId);
        if (ad != null) {
            showAd(null, ad, null);
        } else if (waitMillis > 0) {
            pendingShows.put(placementId, System.currentTimeMillis() + waitMillis);
        }
    }

    public AdData getLoadedAd(String placementId) {
        return loadedAds.get(placementId);
    }

    private class Callbacks<T extends AdData> implements AdListener<T> {
        private final Context context;
        private final AdRequest request;
        private final AdListener2 listener;

        Callbacks(Context context, AdRequest request, AdListener2 listener) {
            this.context = context;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLoaded(T ad) {
            if (request.container != null && ad instanceof AdBase) {
                View view = ((AdBase) ad).createView(context, request.viewBinder, request.container);
                if (view != null) {
                    request.container.removeAllViews();
                    request.container.addView(view);
                }
            }
            Long deadline = pendingShows.remove(request.placementId);
            if (request.autoShow || (deadline != null && System.currentTimeMillis() <= deadline)) {
                showAd(context, ad, request);
            } else if (request.cacheEnabled) {
                loadedAds.put(request.placementId, ad);
            }
            if (listener != null) listener.onLoaded(ad);
        }

        @Override
        public void onFailed(T ad, int errorCode, String errorMessage, Object extra) {
            if (listener != null) listener.onFailed(ad, errorCode, errorMessage, extra);
        }

        @Override
        public void onLoad(T ad) {
        }

        @Override
        public void onShown(T ad) {
        }

        @Override
        public void onBind(T ad) {
        }

        @Override
        public void onImpression(T ad) {
        }

        @Override
        public void onDismissed(T ad) {
        }

        @Override
        public void onClicked(T ad) {
        }

        @Override
        public void onLeave(T ad) {
        }

        @Override
        public void onRewarded(T ad, AdReward reward) {
        }
    }

    /** A fixed list of ads handed in with a request, taken in turn. */
    public static class AdSettingsDelivery {
        private final List<AdItem> items;
        private int next;

        public AdSettingsDelivery(List<AdItem> items) {
            this.items = items;
        }

        public AdItem nextItem() {
            return next < items.size() ? items.get(next++) : null;
        }
    }

    public static class AdRequest {
        final String placementId;
        ViewGroup container;
        NativeAdViewBinder viewBinder;
        boolean cacheEnabled = true, autoShow;
        long timeout = 10000;
        int count = 1;
        public boolean handlesClick;
        public AdSettingsDelivery delivery;

        AdRequest(String placementId) {
            this.placementId = placementId;
        }

        public static class AdRequestBuilder {
            private final AdRequest request;

            public AdRequestBuilder(Context context, String placementId) {
                request = new AdRequest(placementId);
            }

            /** The stand-in's ad layouts give the size. */
            public AdRequestBuilder setSize(int width, int height) {
                return this;
            }

            public AdRequestBuilder setContainer(ViewGroup container) {
                request.container = container;
                return this;
            }

            public AdRequestBuilder setViewBinder(NativeAdViewBinder viewBinder) {
                request.viewBinder = viewBinder;
                return this;
            }

            public AdRequestBuilder setCacheEnabled(boolean enabled) {
                request.cacheEnabled = enabled;
                return this;
            }

            public AdRequestBuilder setPreloadEnabled(boolean enabled) {
                return this;
            }

            public AdRequestBuilder setAutoShow(boolean autoShow) {
                request.autoShow = autoShow;
                return this;
            }

            public AdRequestBuilder setRefreshEnabled(boolean enabled) {
                return this;
            }

            public AdRequest build() {
                return request;
            }
        }
    }
}
