/*
 * Starts outside screens through the application context and reads a few system states: the store
 * page with a web fallback, the roaming, airplane and power usage screens, mobile data, airplane
 * mode and the launchable apps. getApps keeps its latest list in a static field until release
 * clears it.
 */
package app.appnext.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.fast.charge.pro.bean.AppEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Store page, system settings screens, the result screen's recommendations and the installed
 * apps the optimiser shows.
 */
public class MarketHelper {

    private static ArrayList<AppEntity> apps;

    private static void open(Intent intent) {
        // Needed because the application context has no task of its own to start an activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * The market: page first, the web page when nothing handles it.
     */
    public static void openStore() {
        String pkg = AppContext.getContext().getPackageName();
        // startActivity throws ActivityNotFoundException when nothing handles market links, and
        // the same listing is then opened as a web page instead.
        try {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public static void openDataRoamingSettings() {
        open(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    public static void openAirplaneModeSettings() {
        open(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    public static void openTips() {
        open(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
    }

    public static boolean isMobileDataEnabled() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // The method is looked up by name through reflection. If it is missing or
            // inaccessible, or the call throws, the result is false, so false can mean either
            // disabled or unknown.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Reads the global setting, treating a missing value as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isAirplaneModeOff(Context context) {
        return !isAirplaneModeOn(context);
    }

    /**
     * Up to count launchable apps other than this one, each with its icon.
     */
    public static ArrayList<AppEntity> getApps(int count) {
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
        apps = new ArrayList<>();
        for (ResolveInfo info : infos) {
            // Checked before each entry, so at most count apps are added. A count of 0 or less
            // gives an empty list.
            if (apps.size() >= count) {
                break;
            }
            // Only this app's own package is skipped. An app with several launcher activities adds
            // one entry per activity.
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                apps.add(new AppEntity(info.loadIcon(pm)));
            }
        }
        return apps;
    }

    public static void release() {
        // Drops the static reference to the last list and its icons. A list already returned to a
        // caller keeps its contents.
        apps = null;
    }
}
