/*
 * Tracks the charging state across broadcasts and shows the lock and light windows only on a
 * change from not charging to charging.
 */
package com.solid.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import app.appnext.ads.LightWindow;
import app.appnext.ads.LockScreenWindow;
import app.appnext.ads.PowerUtils;

/**
 * When the device goes from not charging to charging, shows the lock and then the light flash.
 */
public class ElectricChangeReceiver extends BroadcastReceiver {

    /**
     * Null until the first broadcast. The state is kept per receiver instance, so a new instance
     * starts over.
     */
    private Boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = PowerUtils.isCharging(intent);
        // Unknown counts as charging, so the first broadcast never shows the windows. Plugged in
        // at first, nothing happens; a later unplugged then plugged pair does show them.
        boolean wasCharging = charging == null || charging;
        charging = now;
        if (now && !wasCharging) {
            LockScreenWindow.getInstance().showLock();
            LightWindow.getInstance().show();
        }
    }
}
