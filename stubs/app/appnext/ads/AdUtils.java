package app.appnext.ads;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for the ad SDK (not rebuilt here): reads a load's config map and notifies listeners.
 */
public class AdUtils {

    public static final String KEY_AD_ID = "ad_id";
    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_SUB_TYPE = "sub_type";
    public static final String KEY_COUNT = "count";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PLACEMENT_ID = "placement_id";
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    public static final String KEY_CACHE_ENABLED = "cache_enabled";
    public static final String KEY_CACHE_TIME = "cache_time";
    public static final String KEY_CACHE_COUNT = "cache_count";
    public static final String KEY_CACHE_KEY = "cache_key";
    public static final String KEY_CLICK_TRACKER = "click_tracker";
    public static final String KEY_IMPRESSION = "impression_enabled";
    public static final String KEY_VISIBLE = "visible";

    private static Object get(Map<String, Object> config, String key, Object fallback) {
        Object value = config == null ? null : config.get(key);
        return value == null ? fallback : value;
    }

    public static AdConfig parseSettings(Map<String, Object> config) {
        return new AdConfig(((Number) get(config, KEY_COUNT, 1)).intValue());
    }

    /** The stand-in keeps no settings per config key. */
    public static AdConfig createConfig(String key, Object ad) {
        return new AdConfig(1);
    }

    public static String getConfigKey(Map<String, Object> config) {
        return getAdId(config);
    }

    public static String getAdId(Map<String, Object> config) {
        return (String) get(config, KEY_AD_ID, "");
    }

    public static long getTimeout(Map<String, Object> config) {
        return ((Number) get(config, KEY_TIMEOUT, 10000L)).longValue();
    }

    public static int getSubType(Map<String, Object> config) {
        return ((Number) get(config, KEY_SUB_TYPE, AdSubType.REWARDED.getValue())).intValue();
    }

    public static boolean isImpressionEnabled(Map<String, Object> config) {
        return (Boolean) get(config, KEY_IMPRESSION, true);
    }

    public static boolean isVisible(Map<String, Object> config) {
        return (Boolean) get(config, KEY_VISIBLE, true);
    }

    public static AdManager.AdRequest getAdRequest(Map<String, Object> config) {
        return (AdManager.AdRequest) get(config, KEY_REQUEST, null);
    }

    public static AdClickTracker getClickTracker(Map<String, Object> config) {
        return (AdClickTracker) get(config, KEY_CLICK_TRACKER, null);
    }

    public static String getAppId(Map<String, Object> config) {
        return (String) get(config, KEY_APP_ID, null);
    }

    public static String getPlacementId(Map<String, Object> config) {
        return (String) get(config, KEY_PLACEMENT_ID, null);
    }

    public static String getAdUnitId(Map<String, Object> config) {
        return (String) get(config, KEY_AD_UNIT_ID, null);
    }

    public static boolean isCacheEnabled(Map<String, Object> config) {
        return (Boolean) get(config, KEY_CACHE_ENABLED, false);
    }

    public static long getCacheTime(Map<String, Object> config) {
        return ((Number) get(config, KEY_CACHE_TIME, 0L)).longValue();
    }

    public static int getCacheCount(Map<String, Object> config) {
        return ((Number) get(config, KEY_CACHE_COUNT, 1)).intValue();
    }

    public static String getCacheKey(Map<String, Object> config) {
        return (String) get(config, KEY_CACHE_KEY, "first");
    }

    /** The Appnext SDK is part of this build. */
    public static boolean isAppnextAvailable() {
        try {
            Class.forName("com.appnext.appnextsdk.API.AppnextAPI");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static <T> void notifyFailed(String adType, AdListener<T> listener, T ad, int code, String message, Object extra) {
        if (listener != null) listener.onFailed(ad, code, message, extra);
    }

    public static <T> void notifyLoaded(String adType, AdListener<T> listener, T ad) {
        if (listener != null) listener.onLoaded(ad);
    }

    public static <T> void notifyShown(String adType, AdListener<T> listener, T ad) {
        if (listener != null) listener.onShown(ad);
    }

    public static <T> void notifyBind(String adType, AdListener<T> listener, T ad) {
        if (listener != null) listener.onBind(ad);
    }

    /** When enabled, the impression is reported each time the view is attached to a window. */
    public static <T> void bindImpression(Logger2 log, String adType, View view, final T ad, final AdListener<T> listener, boolean enabled) {
        if (!enabled) {
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) listener.onImpression(ad);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public static <T> void bindImpressionWithListener(Logger2 log, String adType, View view, T ad, AdListener<T> listener,
                                                      boolean enabled, View.OnAttachStateChangeListener attachListener) {
        bindImpression(log, adType, view, ad, listener, enabled);
        if (enabled) {
            view.addOnAttachStateChangeListener(attachListener);
        }
    }
}
