/*
 * Forwards events to MyApp.trackEvent. The overload that takes properties sends their
 * String.valueOf text in place of the key whenever they are non-null.
 */
package app.appnext.ads;

import com.fast.charge.pro.MyApp;

import java.util.Map;

/**
 * Hands events on to the app's event sink.
 */
public class Analytics {

    public static void logEvent(String name, String key, long value) {
        MyApp.trackEvent(name, key, value);
    }

    public static void logEvent(String name, String key, Long value, Map<String, Object> properties) {
        MyApp.trackEvent(name, properties == null ? key : String.valueOf(properties), value);
    }
}
