/*
 * Holds shared string and int constants. The screen type numbers are the values the lock view
 * compares with LockScreenConfig.getScreenShowType when it picks its content.
 */
package app.appnext.ads;

/**
 * The lock module's event names, config ids and screen types (the config's digits).
 */
public class Constants {
    public static final String EVENT_LOCK_SHOW = "lock_show";
    public static final String EVENT_LOCK_DURATION = "lock_duration";
    public static final String CONFIG_APP_ID = "fastcharger";
    public static final String CONFIG_CHANNEL = "GP";

    public static final int SCREEN_TYPE_GIRL = 1;
    public static final int SCREEN_TYPE_NEWS = 2;
    public static final int SCREEN_TYPE_AD = 3;
    public static final int SCREEN_TYPE_GIF = 4;
    public static final int SCREEN_TYPE_SLOTS = 5;
    public static final int SCREEN_TYPE_H5_GAME = 6;
}
