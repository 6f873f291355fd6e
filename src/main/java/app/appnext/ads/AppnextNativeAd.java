/*
 * Wraps one Appnext SDK native ad. load requests a single ad through AppnextAPI, but an instance
 * built around an already-loaded ad only records its config and listener. createView copies the
 * ad's texts, images, rating and privacy badge into a view holder and reports bind and impression.
 * It also ties the SDK's impression call to the view attaching, and the click and privacy calls to
 * taps. The external flag marks an API object owned elsewhere, which destroy then leaves running.
 */
package app.appnext.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import java.util.ArrayList;
import java.util.Map;

public class AppnextNativeAd extends AdBase {

    private static final Logger2 log = LoggerProvider.get("AdNativeAppnext");

    /**
     * True only for instances made by the protected constructor; such an instance does not own
     * api.
     */
    private final boolean external;
    private boolean impressionEnabled = true;
    private boolean visible = true;
    /**
     * Either created by load or passed in. The impression, click and privacy reports all go
     * through it.
     */
    private AppnextAPI api;
    private AppnextAd ad;
    private AdListener<AdBase> listener;

    public AppnextNativeAd() {
        super();
        external = false;
    }

    /**
     * Wraps an ad that is already loaded, and a null ad fails fast. Config is applied here so an
     * instance that is never loaded still has its impression and visibility settings.
     */
    protected AppnextNativeAd(Map<String, Object> config, AppnextAPI api, AppnextAd ad) {
        super();
        if (ad == null)
            throw new IllegalArgumentException("ad is null or not loaded!");
        this.config = AdUtils.parseSettings(config);
        applyConfig(config);
        this.api = api;
        this.ad = ad;
        external = true;
    }

    @Override
    public void load(Context context, final Map<String, Object> config, AdListener<AdBase> adListener) {
        this.config = AdUtils.parseSettings(config);

        AdRequestTracker<AdBase> tracker = new AdRequestTracker<>();
        AdConfig adConfig = AdUtils.createConfig(AdUtils.getConfigKey(config), this);
        final AdListener<AdBase> wrapper = new AdListenerWrapper<AdBase>(tracker, adConfig, adListener);
        tracker.init(this, AdUtils.getTimeout(config), wrapper, log);
        listener = wrapper;

        applyConfig(config);

        // Code 6 means the SDK is absent at runtime; no request is made.
        if (!AdUtils.isAppnextAvailable()) {
            // library not exist
            log.debug("onFailed library not exist");
            AdUtils.notifyFailed(adType, wrapper, this, 6, "library not exist", "library not exist");
        } else {
            final String adId = AdUtils.getAdId(config);
            // Skipped when an ad is already set, as after the protected constructor. Load then
            // only installs the wrapper and sends no load callbacks.
            if (ad == null) {
                AppnextAPI api = new AppnextAPI(context, adId);
                api.setAdListener(new AppnextAPI.AppnextAdListener() {
                    @Override
                    public void onAdsLoaded(ArrayList<AppnextAd> result) {
                        // Only the first ad of the result is kept. A null or empty list is
                        // reported as NoFill.
                        if (result != null && result.size() > 0) {
                            log.debug("onAdsLoaded");
                            ad = result.get(0);
                            wrapper.onLoaded(AppnextNativeAd.this);
                        } else {
                            log.debug("onAdsLoadedError:NoFill");
                            wrapper.onFailed(AppnextNativeAd.this, 1, "NoFill", "NoFill");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        log.debug("onError:" + error);
                        wrapper.onFailed(AppnextNativeAd.this, 1, error, error);
                    }
                });
                log.debug("loadAd adId:" + adId);

                // Requests exactly one ad. onLoad and the timeout tracker follow once the request
                // has been issued.
                api.loadAds(new AppnextAdRequest().setCount(1));
                wrapper.onLoad(AppnextNativeAd.this);
                tracker.start();
                this.api = api;
            }
        }
    }

    private void applyConfig(Map<String, Object> config) {
        impressionEnabled = AdUtils.isImpressionEnabled(config);
        visible = AdUtils.isVisible(config);
    }

    @Override
    public void destroy() {
        log.debug("destroy:" + ad + " external:" + external);
        // An external instance leaves finishing to the owner of the shared api, such as the list
        // that created it.
        if (api != null && !external) {
            api.finish();
        }
    }

    public Object getImageUrlWide() {
        return ad != null ? ad.getImageURLWide() : null;
    }

    public Object getImageUrl() {
        return ad != null ? ad.getImageURL() : null;
    }

    public String getButtonText() {
        return ad != null ? ad.getButtonText() : null;
    }

    public String getTitle() {
        return ad != null ? ad.getAdTitle() : null;
    }

    public String getDescription() {
        return ad != null ? ad.getAdDescription() : null;
    }

    public String getDisclaimer() {
        return null;
    }

    public Double getStoreRating() {
        // The SDK gives the rating as a string, and null or unparsable text yields null. For
        // example, "4.5" gives 4.5 and "n/a" gives null.
        Double rating = null;
        if (ad != null && ad.getStoreRating() != null) {
            try {
                rating = Double.parseDouble(ad.getStoreRating());
            } catch (Exception e) { }
        }
        return rating;
    }

    public String getBody() {
        // Returns the same text as getDescription.
        return ad != null ? ad.getAdDescription() : null;
    }

    public void loadImage(Object url, View iconView) {
        if (url instanceof String) {
            EventTracker.getInstance().loadImage((String) url, ViewUtils.wrap(iconView));
        }
    }

    public void attachClick(View view) {
        view.setOnClickListener(adClickListener);
    }

    @Override
    public View createView(Context context, ViewHolderFactory viewHolderFactory,
                           ViewGroup container) {
        final AppnextAd ad = this.ad;
        if (ad == null) {
            return null;
        }
        NativeViewHolder holder = viewHolderFactory.create(container);
        if (holder == null) {
            return null;
        }

        final View view = holder.getView();
        if (view == null) {
            return null;
        }

        View iconView = holder.getIconView();
        if (iconView != null) {
            loadImage(getImageUrl(), iconView);
        }
        TextView titleView = (TextView) holder.getTitleView();
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        TextView descriptionView = (TextView) holder.getDescriptionView();
        if (descriptionView != null) {
            descriptionView.setText(getDescription());
        }
        TextView callToActionView = (TextView) holder.getCallToActionView();
        if (callToActionView != null) {
            callToActionView.setText(getButtonText());
        }
        TextView bodyView = (TextView) holder.getBodyView();
        if (bodyView != null) {
            bodyView.setText(getBody());
        }
        TextView disclaimerView = (TextView) holder.getDisclaimerView();
        if (disclaimerView != null) {
            disclaimerView.setText(getDisclaimer());
        }
        View privacyView = holder.getPrivacyView();
        // The privacy badge is set as the image of an ImageView, or as the background of any other
        // view, and its taps are reported to the SDK.
        if (privacyView != null) {
            if (privacyView instanceof ImageView) {
                ((ImageView) privacyView).setImageResource(AppResources.DrawableResources.ad_appnext_privacy);
            } else {
                privacyView.setBackgroundResource(AppResources.DrawableResources.ad_appnext_privacy);
            }
            privacyView.setOnClickListener(privacyClickListener);
        }

        if (holder.getRatingView() != null) {
            holder.setRating(getStoreRating());
        }
        View wideImageView = holder.getMediaView();
        if (wideImageView instanceof ImageView) {
            loadImage(getImageUrlWide(), wideImageView);
            wideImageView.setVisibility(View.VISIBLE);
        }

        AdUtils.notifyBind(adType, listener, this);
        // The SDK impression is sent from the attach listener each time the view is attached to a
        // window. impressionEnabled from the config is passed through.
        AdUtils.bindImpressionWithListener(log, adType, view, this, listener, impressionEnabled, new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                api.adImpression(AppnextNativeAd.this.ad);
                log.debug("adImpression");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        attachClick(view);
        return view;
    }

    /**
     * Reports the click to the SDK before the listener, and does nothing while api or ad is unset.
     */
    final View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (api != null && ad != null) {
                api.adClicked(ad);
                log.debug("adClicked");
                listener.onClicked(AppnextNativeAd.this);
            }
        }
    };

    /**
     * Only informs the SDK; no listener callback is sent.
     */
    final View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (api != null && ad != null) {
                api.privacyClicked(ad);
                log.debug("privacyClicked");
            }
        }
    };
}
