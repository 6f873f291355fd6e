/*
 * Loads one native ad item, then binds it into a view supplied by a holder factory. The item comes
 * either from a request's delivery settings or, given app, placement and ad unit ids, from a fetch
 * run on a static thread pool. That fetch may first reuse a stored response that is younger than
 * the configured cache time. The load callbacks for a fetched item therefore arrive on a worker
 * thread. The static lock keeps the last fetch time and the stored response consistent across all
 * instances. createView returns null until an item has been loaded, and click handling either
 * opens the item's click URL or leaves that to the request.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppnextClinkAd extends AdBase {

    private static final Logger2 log = LoggerProvider.get("AdNativeClink");
    /**
     * Shared by every instance. A cached pool creates threads as needed, so concurrent loads each
     * get a worker instead of queueing.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Guards the last fetch time and the stored response together, so one load's freshness check
     * and reuse cannot interleave with another load's save.
     */
    private static final Object lock = new Object();

    /**
     * Taken from the request's handlesClick flag. When true, a click opens no URL and createView
     * sends no click tracking, but the listener still hears of clicks.
     */
    private boolean skipIntent = false;
    private boolean impressionEnabled = true;
    /**
     * Written on the caller's thread for delivered items and on a worker thread for fetched ones.
     * Every getter returns null while it is unset.
     */
    private AdItem item;
    private AdClickTracker clickTracker;
    private AdListener<AdBase> listener;
    private Context context;

    @Override
    public void load(final Context context, Map<String, Object> config, AdListener<AdBase> adListener) {
        // Kept for the background fetch, the click intent and the installed-package check.
        this.context = context;
        this.config = AdUtils.parseSettings(config);

        AdRequestTracker<AdBase> tracker = new AdRequestTracker<>();
        AdConfig adConfig = AdUtils.createConfig(AdUtils.getConfigKey(config), this);

        // Wraps the caller's listener together with the request tracker and ad config. All later
        // callbacks, including bind, impression and click, go through this wrapper.
        final AdListener<AdBase> wrapper = new AdListenerWrapper<AdBase>(tracker, adConfig, adListener);
        tracker.init(this, AdUtils.getTimeout(config), wrapper, log);
        listener = wrapper;

        impressionEnabled = AdUtils.isImpressionEnabled(config);

        clickTracker = AdUtils.getClickTracker(config);
        AdManager.AdRequest request = AdUtils.getAdRequest(config);
        // With no request, the ad opens its own click URL on click.
        skipIntent = request == null ? false : request.handlesClick;
        AdManager.AdSettingsDelivery settings = null;

        final String appId = AdUtils.getAppId(config);
        final String placementId = AdUtils.getPlacementId(config);
        final String adunitId = AdUtils.getAdUnitId(config);
        final boolean cacheEnabled = AdUtils.isCacheEnabled(config);
        final long cacheTime = AdUtils.getCacheTime(config);
        final int cacheCount = AdUtils.getCacheCount(config);
        final String cacheKey = AdUtils.getCacheKey(config);

        // A request that carries delivery settings takes priority. Its next item is used directly,
        // even when the ids below are empty.
        if (request != null) {
            settings = request.delivery;
        }

        if (settings != null) {
            log.debug("loadAd");
            wrapper.onLoad(this);
            // A null next item is reported as No Fill with code 1, the same code the fetch path
            // uses for failures.
            AdItem item = settings.nextItem();
            if (item == null) {
                log.debug("onFailed " + " msg:" + "No Fill");
                AdUtils.notifyFailed(adType, wrapper, this, 1, "No Fill", "No Fill");
            } else {
                log.debug("onLoaded");
                this.item = item;
                AdUtils.notifyLoaded(adType, wrapper, this);
            }
        } else if (StringHelper.isEmpty(appId) || StringHelper.isEmpty(placementId) || StringHelper.isEmpty(adunitId)) {
            log.debug("onFailed " + " msg:" + "Param Error");
            AdUtils.notifyFailed(adType, wrapper, this, 2, "Param Error", "Param Error");
        } else {
            log.debug("loadAd");
            wrapper.onLoad(this);

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (cacheEnabled) {
                        synchronized (lock) {
                            long lastFetchTime = AdCacheHelper.getLastFetchTime(AppnextClinkAd.this.context);
                            AdResponse response = AdCacheHelper.getCachedResponse(AppnextClinkAd.this.context);
                            long now = System.currentTimeMillis();
                            // Reuse needs a stored response and a fetch within cacheTime
                            // milliseconds. For example, with cacheTime 600000 a fetch 300000 ms
                            // ago is reused, while one 700000 ms ago falls through to a new fetch.
                            if ((now - lastFetchTime < cacheTime) && response != null) {
                                // A fresh response that yields no item for cacheKey also falls
                                // through to the network fetch.
                                AdItem item = AdCacheHelper.selectItem(AppnextClinkAd.this.context, response, cacheKey);
                                if (item != null) {
                                    log.debug("onLoaded");
                                    AppnextClinkAd.this.item = item;
                                    AdUtils.notifyLoaded(AdData.adType, wrapper, AppnextClinkAd.this);
                                    item.setLoadTime(System.currentTimeMillis());
                                    // The response is saved back without touching the last fetch
                                    // time, so reusing it does not extend the cache window.
                                    AdCacheHelper.saveResponse(AppnextClinkAd.this.context, response);
                                    return;
                                }
                            }
                        }
                    }

                    // With caching on, the request asks for cacheCount items so later loads can
                    // select from the stored response. Otherwise it uses the count from the parsed
                    // settings.
                    int count = cacheEnabled ? cacheCount : AppnextClinkAd.this.config.getCount();

                    String fail = null;
                    AdResponse response = null;
                    // Without caching, the item is selected under the fixed key first.
                    String cacheKeyOrDefault = cacheEnabled ? cacheKey : "first";
                    try {
                        // Math.max keeps the request at one item or more; a count of 0 requests 1.
                        response = AdCacheHelper.fetch(AppnextClinkAd.this.context, appId, placementId, adunitId, Math.max(1, count));
                        fail = AdCacheHelper.getErrorMessage(AppnextClinkAd.this.context, response);
                    } catch (Exception e) {
                        fail = e.getMessage();
                    }

                    // Success needs a non-null response, a status of success in any letter case,
                    // and at least one item. Anything else reports fail, which may be null.
                    if (response != null && "success".equalsIgnoreCase(response.getStatus()) && response.getItemCount() > 0) {
                        AdItem item = AdCacheHelper.selectItem(AppnextClinkAd.this.context, response, cacheKeyOrDefault);
                        if (item == null) {
                            // A successful response from which no item can be selected is reported
                            // as NoSelect.
                            fail = "NoSelect";
                            log.debug("onFailed " + " msg:" + fail);
                            AdUtils.notifyFailed(AdData.adType, wrapper, AppnextClinkAd.this, 1, fail, fail);
                        } else {
                            log.debug("onLoaded");
                            AppnextClinkAd.this.item = item;
                            AdUtils.notifyLoaded(AdData.adType, wrapper, AppnextClinkAd.this);
                            item.setLoadTime(System.currentTimeMillis());
                            // The fetch time and the response are stored in one locked block, so
                            // the freshness check above always sees them together.
                            if (cacheEnabled) {
                                synchronized (lock) {
                                    AdCacheHelper.setLastFetchTime(AppnextClinkAd.this.context, System.currentTimeMillis());
                                    AdCacheHelper.saveResponse(AppnextClinkAd.this.context, response);
                                }
                            }
                        }
                    } else {
                        log.debug("onFailed " + " msg:" + fail);
                        AdUtils.notifyFailed(AdData.adType, wrapper, AppnextClinkAd.this, 1, fail, fail);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Only logs; the item is kept and nothing is released.
        log.debug("destroy:" + item);
    }

    public Object getImage() {
        return item != null ? item.getImageUrl() : null;
    }

    public Object getIcon() {
        return item != null ? item.getIconUrl() : null;
    }

    public String getClickUrl() {
        return item != null ? item.getClickUrl() : null;
    }

    public String getButtonText() {
        // Fixed label, whatever the item holds.
        return "Download";
    }

    public String getTitle() {
        return item != null ? item.getTitle() : null;
    }

    public String getDescription() {
        return item != null ? item.getDescription() : null;
    }

    public String getRatingText() {
        return null;
    }

    public Double getRating() {
        // Always 0, never null.
        return 0d;
    }

    public String getPrivacyText() {
        return null;
    }

    public void loadImage(Object url, View iconView) {
        // Only a non-empty String URL is loaded; null and non-String values are skipped.
        if (url instanceof String && !StringHelper.isEmpty((String) url)) {
            EventTracker.getInstance().loadImage((String) url, ViewUtils.wrap(iconView));
        }
    }

    public void attachClick(View view) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!skipIntent) {
                    try {
                        String clickUrl = getClickUrl();
                        if (!StringHelper.isEmpty(clickUrl)) {
                            // NEW_TASK is needed because the stored context may not be an
                            // Activity.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    } catch (Exception e) {
                        log.error("onClick", e);
                    }
                }
                // The listener is told of the click whether or not a URL was opened. A failure in
                // either step is only logged.
                try {
                    if (listener != null) {
                        listener.onClicked(AppnextClinkAd.this);
                    }
                } catch (Exception e) {
                    log.error("onClick", e);
                }
            }
        });
    }

    @Override
    public View createView(Context context, ViewHolderFactory viewHolderFactory,
                           ViewGroup container) {
        AdItem item = this.item;
        // A missing item, holder or root view returns null before anything is bound or notified.
        if (item == null) {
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
            loadImage(getIcon(), iconView);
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
        // The body view gets the privacy text and the disclaimer view gets the rating text, and
        // both are null here.
        TextView bodyView = (TextView) holder.getBodyView();
        if (bodyView != null) {
            bodyView.setText(getPrivacyText());
        }
        TextView disclaimerView = (TextView) holder.getDisclaimerView();
        if (disclaimerView != null) {
            disclaimerView.setText(getRatingText());
        }

        if (holder.getRatingView() != null) {
            holder.setRating(getRating());
        }
        View wideImageView = holder.getMediaView();
        // The media view is filled only when it is an ImageView, and it is then made visible.
        if (wideImageView instanceof ImageView) {
            loadImage(getImage(), wideImageView);
            wideImageView.setVisibility(View.VISIBLE);
        }

        AdUtils.notifyBind(adType, listener, this);
        // impressionEnabled from the config is passed through to the impression binding.
        AdUtils.bindImpression(log, adType, view, this, listener, impressionEnabled);
        // Click tracking fires when the view is created, not on click. It needs the URL-opening
        // mode, a tracker and a non-empty track URL. If the ad's package is installed,
        // &installed=1 is appended; for example, a URL ending in ?id=5 becomes ?id=5&installed=1.
        if (!skipIntent && clickTracker != null && !StringHelper.isEmpty(this.item.getTrackUrl())) {
            String clickTrackingUrl = this.item.getTrackUrl();
            if (isPackageInstalled(this.context, this.item.getPackageName())) {
                clickTrackingUrl += "&installed=1";
            }
            clickTracker.track(clickTrackingUrl);
        }
        attachClick(view);
        return view;
    }

    /**
     * Any exception during the lookup yields false. That includes an unknown package, which
     * getPackageInfo reports by throwing, and a null context, since both calls sit inside the try.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;

        try {
            if (context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }

        return installed;
    }

}
