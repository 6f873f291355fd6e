/*
 * Three static calls over the system location setting. One queries LocationManager, one writes the
 * Secure setting (which succeeds only with system privileges), and one opens the location settings
 * screen, the usual alternative.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The location setting: read it, change it where the app may, or open its settings screen.
 */
public class LocationHelper {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location off.
        return lm != null && lm.isLocationEnabled();
    }

    /**
     * Only a system app may change the location mode; for others this returns false.
     */
    public static boolean setLocationEnabled(Context context, boolean enabled) {
        try {
            // putInt returns whether the write succeeded. HIGH_ACCURACY is used when turning on
            // and OFF when turning off.
            return Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    enabled ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-activity context, such as the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
