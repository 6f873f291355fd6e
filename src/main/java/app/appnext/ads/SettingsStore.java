/*
 * Keeps the lock module's settings in the private "lock_settings" preferences file, behind a
 * lazily created singleton. Each getter reads the file afresh and supplies its own default when
 * the key is absent. Each setter writes one key asynchronously with apply(). Setting the lock type
 * and loading the config also store the current time beside the value.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock module's stored settings.
 */
public class SettingsStore {

    private static SettingsStore instance;

    /**
     * The instance holds no state of its own beyond the shared preferences file, so any instance
     * reads and writes the same values.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Looked up on every access, so AppContext must hold a context before the first read or write.
     */
    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * A purchase state: nothing in the app sets it, so it stays unpaid.
     */
    public boolean isVip() {
        return prefs().getBoolean("vip", false);
    }

    /** The switch of the Advanced settings screen; on by default. */
    public boolean isLockEnabled() {
        return prefs().getBoolean("lock_enabled", true);
    }

    public void setLockEnabled(boolean enabled) {
        put("lock_enabled", enabled);
    }

    public int getLockType() {
        // Reads 2 until setLockType has stored a type.
        return prefs().getInt("lock_type", 2);
    }

    /** Stores the type with the time of the switch. */
    public void setLockType(int type) {
        // Both keys go in one edit, so the type and its switch time always change together.
        // getLastLockTypeTime reads that stamp back.
        prefs().edit().putInt("lock_type", type).putLong("lock_type_time", System.currentTimeMillis()).apply();
    }

    /** -1 until the first switch. */
    public long getLastLockTypeTime() {
        return prefs().getLong("lock_type_time", -1);
    }

    public int getLockTypeIndex() {
        return prefs().getInt("lock_type_index", 0);
    }

    public void setLockTypeIndex(int index) {
        put("lock_type_index", index);
    }

    public int getScreenShowIndex() {
        return prefs().getInt("screen_show_index", 0);
    }

    public void setScreenShowIndex(int index) {
        put("screen_show_index", index);
    }

    public void onConfigLoaded() {
        // Stores the time of the last config load under "config_time", in milliseconds since the
        // epoch.
        prefs().edit().putLong("config_time", System.currentTimeMillis()).apply();
    }

    public void setLockInappSwitch(boolean value) {
        // Per-feature display switches, one key each. Of these, only lock_show_close has a getter
        // in this class.
        put("lock_inapp_switch", value);
    }

    public void setLockShowName(boolean value) {
        put("lock_show_name", value);
    }

    public void setLockShowClose(boolean value) {
        put("lock_show_close", value);
    }

    public boolean isLockShowClose() {
        return prefs().getBoolean("lock_show_close", false);
    }

    public void setCleanInappSwitch(boolean value) {
        put("clean_inapp_switch", value);
    }

    public void setCleanShowName(boolean value) {
        put("clean_show_name", value);
    }

    public void setCleanShowClose(boolean value) {
        put("clean_show_close", value);
    }

    public void setWifiInappSwitch(boolean value) {
        put("wifi_inapp_switch", value);
    }

    public void setWifiShowName(boolean value) {
        put("wifi_show_name", value);
    }

    public void setWifiShowClose(boolean value) {
        put("wifi_show_close", value);
    }

    public boolean isFirstInstall() {
        // Defaults to true, so a fresh install reads true until clearFirstInstall writes false.
        return prefs().getBoolean("first_install", true);
    }

    public void clearFirstInstall() {
        put("first_install", false);
    }

    /** True once the user answered that the tip should not ask again. */
    public boolean getDisableTipFlag() {
        return prefs().getBoolean("disable_tip", false);
    }

    public void setDisableTipFlag(boolean flag) {
        put("disable_tip", flag);
    }
}
