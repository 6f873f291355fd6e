/*
 * Static screen helpers that read the display metrics and resources of the context held by
 * AppContext, so they work only after that context is set. They also format today's date and check
 * the overlay permission.
 */
package app.appnext.ads;

import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes, dp conversion and today's date, for the screens and the lock module.
 */
public class ScreenUtil {

    /**
     * Fetched anew on every call, so a rotation or density change shows up in the next result.
     */
    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight() {
        Resources res = AppContext.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension. The height is then 0,
        // and any margin built on it collapses to nothing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenWidthDp() {
        // Integer truncation: 1080 px at density 2.75 is 392.7 dp, returned as 392.
        return (int) (metrics().widthPixels / metrics().density);
    }

    public static int dpToPx(float dp) {
        // Rounds rather than truncates: 10 dp at density 2.75 is 27.5 px, returned as 28.
        return Math.round(dp * metrics().density);
    }

    /**
     * Today's local date, the key of the daily reset.
     */
    public static String getDateString() {
        // Locale.US keeps the digits the same whatever the device language, so stored date keys
        // compare equal.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The lock and light windows are drawn over other apps, which needs the user's permission.
     */
    public static boolean isLockFunctionOn() {
        return Settings.canDrawOverlays(AppContext.getContext());
    }
}
