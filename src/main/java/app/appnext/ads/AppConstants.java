/*
 * Holds two event name strings, shared so that senders and reports use the same text.
 */
package app.appnext.ads;

/**
 * Event names sent to the app's event sink.
 */
public class AppConstants {
    public static final String EVENT_FAST_RESTORE = "fast_restore";
    public static final String RESTORE_EVENT = "restore_result";
}
