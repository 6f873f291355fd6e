package app.appnext.ads;

import android.util.Log;

/**
 * Stand-in for the ad SDK (not rebuilt here): an adapter's log.
 */
public class Logger2 {

    private final String tag;

    Logger2(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void error(String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
