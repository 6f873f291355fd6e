package com.solid.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.appnext.ads.LightWindow;
import app.appnext.ads.LockScreenWindow;

/**
 * When the device goes from not charging to charging, shows the lock and then the light flash.
 */
public class ElectricChangeReceiver extends BroadcastReceiver {

    private Boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean now = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        boolean wasCharging = charging == null || charging;
        charging = now;
        if (now && !wasCharging) {
            LockScreenWindow.getInstance().showLock();
            LightWindow.getInstance().show();
        }
    }
}
