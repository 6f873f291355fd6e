/*
 * Wraps android.util.Log at debug, info and error levels, using the FastCharger tag whenever the
 * caller gives none.
 */
package app.appnext.ads;

import android.util.Log;

/**
 * Writes to android.util.Log, under one tag when the caller gives none.
 */
public class LogUtil {

    private static final String TAG = "FastCharger";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(Throwable e) {
        // String.valueOf gives the text null for an exception with no message, and the stack trace
        // is logged along with it.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
