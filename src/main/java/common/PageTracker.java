/*
 * Keeps the start time per page name in a static map. onPageStop removes the entry and reports
 * whole seconds, so a stop without a start, or a second stop, reports nothing.
 */
package common;

import com.fast.charge.pro.MyApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Times each page from its start to its stop and sends the seconds to the event sink.
 */
public class PageTracker {

    private static final Map<String, Long> starts = new HashMap<>();

    public static void onPageStart(String page) {
        // A second start before a stop replaces the first time.
        starts.put(page, System.currentTimeMillis());
    }

    public static void onPageStop(String page) {
        Long start = starts.remove(page);
        if (start != null) {
            // Integer division drops the remainder, so 2999 ms reports 2.
            MyApp.trackEvent("page_time", page, (System.currentTimeMillis() - start) / 1000L);
        }
    }
}
