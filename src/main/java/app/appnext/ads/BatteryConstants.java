package app.appnext.ads;

/**
 * The rates behind the time estimates.
 */
public class BatteryConstants {
    /** Minutes to charge one percent: 10% charged leaves 90 * 1.5 = 135 minutes. */
    public static final float CHARGE_MINUTES_PER_PERCENT = 1.5f;
    /** Seconds per percent of the restore time: level 90 gives 135 s. */
    public static final float CHARGE_TIME_RATE = 1.5f;
    /** Minutes of use per percent: 95% gives 437 minutes. */
    public static final float USE_MINUTES_PER_PERCENT = 4.6f;
}
