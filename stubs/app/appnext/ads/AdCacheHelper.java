package app.appnext.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK (not rebuilt here): stands in for the ad server (fetch answers with ads made from the ids) and keeps the
 * response cache and its fetch time in SharedPreferences.
 */
public class AdCacheHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
    }

    public static AdResponse fetch(Context context, String appId, String placementId, String adUnitId, int count) {
        List<AdItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = placementId + "-" + adUnitId + "-" + i;
            items.add(new AdItem("Ad " + id, "An ad of " + appId + " for " + placementId, null, null,
                    "market://details?id=ad." + i, "http://track.invalid/ad?id=" + id, "ad.app" + i));
        }
        return new AdResponse("success", items);
    }

    public static String getErrorMessage(Context context, AdResponse response) {
        if (response == null) {
            return "No Response";
        }
        return "success".equalsIgnoreCase(response.getStatus()) ? null : response.getStatus();
    }

    /** Takes the items in turn under each key; the key "first" always takes the first. */
    public static AdItem selectItem(Context context, AdResponse response, String key) {
        if (response == null || response.getItemCount() == 0) {
            return null;
        }
        if ("first".equals(key)) {
            return response.getItem(0);
        }
        int next = prefs(context).getInt("next_" + key, 0);
        prefs(context).edit().putInt("next_" + key, next + 1).apply();
        return response.getItem(next % response.getItemCount());
    }

    public static AdResponse getCachedResponse(Context context) {
        String json = prefs(context).getString("response", null);
        return json == null ? null : new Gson().fromJson(json, AdResponse.class);
    }

    public static void saveResponse(Context context, AdResponse response) {
        prefs(context).edit().putString("response", new Gson().toJson(response)).apply();
    }

    public static long getLastFetchTime(Context context) {
        return prefs(context).getLong("fetch_time", 0);
    }

    public static void setLastFetchTime(Context context, long time) {
        prefs(context).edit().putLong("fetch_time", time).apply();
    }
}
