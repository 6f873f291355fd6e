package app.appnext.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK (not rebuilt here): fails a load with a timeout when no result came within the timeout after start().
 */
public class AdRequestTracker<T> {

    public static final int ERROR_TIMEOUT = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private T ad;
    private long timeout;
    private AdListener<T> listener;
    private Logger2 log;
    private boolean finished;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinished()) {
                log.debug("onFailed timeout");
                listener.onFailed(ad, ERROR_TIMEOUT, "Timeout", "Timeout");
            }
        }
    };

    public void init(T ad, long timeout, AdListener<T> listener, Logger2 log) {
        this.ad = ad;
        this.timeout = timeout;
        this.listener = listener;
        this.log = log;
    }

    public void start() {
        if (timeout > 0 && !isFinished()) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    private synchronized boolean isFinished() {
        return finished;
    }

    /** Marks the result; true only for the first. */
    synchronized boolean finish() {
        handler.removeCallbacks(timeoutTask);
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }
}
