/*
 * Reads and writes one preferences file holding the charge mode together with several times,
 * counts and a date string, through a lazily created shared instance. Every accessor fetches the
 * file again from AppContext, so setContext must have run before the first call. Writes use apply,
 * so a new value can be read back at once while the disk write finishes later.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored charge mode and the times and counts the screens keep between runs.
 */
public class ChargeModeManager {

    private static ChargeModeManager instance;

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static ChargeModeManager getInstance() {
        if (instance == null) {
            instance = new ChargeModeManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("charge_mode", Context.MODE_PRIVATE);
    }

    public int getMode() {
        // Missing keys read as 0, and the date reads as an empty string, so a fresh install looks
        // like mode 0 with nothing recorded.
        return prefs().getInt("mode", 0);
    }

    public void setMode(int mode) {
        prefs().edit().putInt("mode", mode).apply();
    }

    public void setBoostLevel(int level) {
        prefs().edit().putInt("boost_level", level).apply();
    }

    public void saveOptimizeTime() {
        // Stores the current wall-clock time rather than a value passed in, unlike the other time
        // setters.
        prefs().edit().putLong("optimize_time", System.currentTimeMillis()).apply();
    }

    public long getLastOptimizeTime() {
        return prefs().getLong("optimize_time", 0);
    }

    public void setLastChargeTime(long time) {
        prefs().edit().putLong("charge_time", time).apply();
    }

    public long getLastChargeTime() {
        return prefs().getLong("charge_time", 0);
    }

    public void setFullScreenAdCount(int count) {
        prefs().edit().putInt("full_ad_count", count).apply();
    }

    public int getFullScreenAdCount() {
        return prefs().getInt("full_ad_count", 0);
    }

    public void setLastFullScreenAdTime(long time) {
        prefs().edit().putLong("full_ad_time", time).apply();
    }

    public long getLastFullScreenAdTime() {
        return prefs().getLong("full_ad_time", 0);
    }

    public String getLastDate() {
        return prefs().getString("last_date", "");
    }

    public void updateLastDate() {
        // Stores the current ScreenUtil.getDateString value, which getLastDate then returns.
        prefs().edit().putString("last_date", ScreenUtil.getDateString()).apply();
    }
}
