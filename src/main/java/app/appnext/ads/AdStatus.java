/*
 * Decides whether the fixed delay since the first run has passed. The very first call stores the
 * current time as the first run, using 0 to mean nothing stored yet.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen and its ads wait a fixed delay after the app's first run.
 */
public class AdStatus {

    public static final long DELAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isDelayOver() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ad_status", Context.MODE_PRIVATE);
        long firstRun = prefs.getLong("first_run", 0);
        if (firstRun == 0) {
            firstRun = System.currentTimeMillis();
            prefs.edit().putLong("first_run", firstRun).apply();
        }
        // The first call always returns false. With the first run at time T, a check at T plus 23
        // hours returns false and one at T plus 24 hours returns true.
        return System.currentTimeMillis() - firstRun >= DELAY_MILLIS;
    }
}
