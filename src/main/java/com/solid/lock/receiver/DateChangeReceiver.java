/*
 * Forwards every broadcast it receives to LockTypeScheduler.updateLockType, whatever its action,
 * so the intent plays no part.
 */
package com.solid.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.appnext.ads.LockTypeScheduler;

/**
 * On each time tick or time change, moves the lock type on by the configured interval.
 */
public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LockTypeScheduler.updateLockType();
    }
}
