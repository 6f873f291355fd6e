/*
 * Provides one hook to run before the lock appears, which writes the current wall-clock time into
 * LockDurationReporter's static start field.
 */
package app.appnext.ads;

public class ScreenAdHelper {

    /** Marks when the lock shows, so that the unlock report measures how long it was shown. */
    public static void beforeLockShow() {
        LockDurationReporter.startTimeMillis = System.currentTimeMillis();
    }
}
