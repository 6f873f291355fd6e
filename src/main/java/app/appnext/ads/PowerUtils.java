/*
 * Answers charging and level questions, either from a battery broadcast the caller gives or by
 * fetching the current sticky one on each call.
 */
package app.appnext.ads;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery state, read from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class PowerUtils {

    private static Intent batteryIntent() {
        // Registering a null receiver returns the last sticky broadcast without subscribing, so
        // there is nothing to unregister. The result can be null.
        return AppContext.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static boolean isCharging() {
        return isCharging(batteryIntent());
    }

    /** Charging or full, by the battery broadcast's status. */
    public static boolean isCharging(Intent intent) {
        // A null intent or a missing status gives -1, which counts as not charging.
        int status = intent == null ? -1 : intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static int getBatteryLevel() {
        return getBatteryLevel(batteryIntent());
    }

    /** The battery broadcast's level as a percent of its scale. */
    public static int getBatteryLevel(Intent intent) {
        if (intent == null) {
            return 0;
        }
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The level is scaled to a percent with integer division. Level 45 of scale 50 gives 90,
        // and 1 of 3 gives 33. A scale of zero or less gives 0 instead of dividing by zero.
        return scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
    }
}
