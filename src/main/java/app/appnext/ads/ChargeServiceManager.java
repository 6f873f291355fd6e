/*
 * Polls for usage access on the main thread. start schedules a check one second later, and each
 * check that finds no access reschedules itself another second on. The first check that finds
 * access calls the listener with 0 and stops. stop cancels a pending check, and release also drops
 * the listener.
 */
package app.appnext.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Once started, checks every second for usage access and tells the listener once it is granted.
 */
public class ChargeServiceManager {

    public interface ChargeStateListener {
        void onUsageConfirmed(int status);
    }

    private static ChargeServiceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChargeStateListener listener;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (PromoDialog.hasUsageAccess()) {
                // With no listener set, a check that finds access still ends the polling, but
                // nobody is told.
                if (listener != null) {
                    listener.onUsageConfirmed(0);
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static ChargeServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeServiceManager();
        }
        return instance;
    }

    public void setListener(ChargeStateListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing the pending check first keeps repeated start calls from running two polling
        // chains at once.
        handler.removeCallbacks(check);
        handler.postDelayed(check, 1000);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }

    public void release() {
        stop();
        listener = null;
    }
}
