/*
 * Application start-up stores the context for the static helpers and registers a runtime receiver
 * for plug and unplug. It then fetches the lock module's config and registers that module's
 * receivers. On each power event the receiver opens either the connect or the disconnect screen;
 * an unplug also records the charge time first.
 */
package com.fast.charge.pro;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.fast.charge.pro.activity.PowerConnectActivity;
import com.fast.charge.pro.activity.PowerDisconnectActivity;

import app.appnext.ads.AppContext;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.ConfigManager;
import app.appnext.ads.ReceiverRegistrar;

/**
 * The application: records its context for the helpers, listens for the charger being plugged in
 * and out, and starts the lock-screen module.
 */
public class MyApp extends Application {

    private static final String TAG = "MyApp";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the helpers shown read AppContext.getContext() on every call, so the
        // context has to be stored before anything that may call them.
        AppContext.setContext(this);
        registerPowerReceiver();
        ConfigManager.getInstance().fetchConfig();
        ReceiverRegistrar.getInstance().registerReceivers();
    }

    /**
     * Plug and unplug broadcasts reach only receivers registered at runtime on a modern target.
     */
    private void registerPowerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The connect screen is the default. Only the disconnect action switches the
                // screen and stamps the charge time.
                Class<?> screen = PowerConnectActivity.class;
                if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                    ChargeModeManager.getInstance().setLastChargeTime(System.currentTimeMillis());
                    screen = PowerDisconnectActivity.class;
                }
                Intent start = new Intent(getApplicationContext(), screen);
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(start);
            }
        }, filter);
    }

    /**
     * The app's one event sink. The analytics service is not part of this build, so events go to
     * the log.
     */
    public static void trackEvent(String name, String key, Long value) {
        // For example, trackEvent("page_time", "home", 12L) logs "event page_time home=12". With a
        // null key only the name is logged.
        Log.i(TAG, "event " + name + (key == null ? "" : " " + key + "=" + value));
    }
}
