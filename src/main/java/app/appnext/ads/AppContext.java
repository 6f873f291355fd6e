/*
 * Keeps one process-wide context, which the module's preference and system-service calls read.
 * getContext returns null until setContext has run.
 */
package app.appnext.ads;

import android.content.Context;

import com.fast.charge.pro.MyApp;

/**
 * Holds the application context, and the event tracker the lock module reports to.
 */
public class AppContext {

    private static Context context;
    private static final Tracker tracker = new Tracker();

    public static void setContext(Context appContext) {
        // Storing the application context, not the caller's own, keeps no activity alive through
        // this static field.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {
        public void sendEvent(String name, String key, Long value) {
            MyApp.trackEvent(name, key, value);
        }
    }
}
