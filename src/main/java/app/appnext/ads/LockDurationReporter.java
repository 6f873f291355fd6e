/*
 * Reports how long a lock lasted as one of three coarse buckets.
 */
package app.appnext.ads;

/**
 * reports the seconds elapsed since startTimeMillis in three buckets
 */
public class LockDurationReporter {

    public static long startTimeMillis;

    public static void reportUnlockStatus() {

        long nowMillis = System.currentTimeMillis();
        // Seconds are truncated, so 5.9 s counts as 5 (status 1) and 10.5 s as 10 (status 2);
        // anything over 10 gives status 3.
        long duration = (nowMillis - startTimeMillis) / 1000;
        if (duration <= 5) {
            AppContext.getTracker().sendEvent(Constants.EVENT_LOCK_DURATION, "status", 1L);
        } else if (duration <= 10) {
            AppContext.getTracker().sendEvent(Constants.EVENT_LOCK_DURATION, "status", 2L);
        } else {
            AppContext.getTracker().sendEvent(Constants.EVENT_LOCK_DURATION, "status", 3L);
        }
    }
}
