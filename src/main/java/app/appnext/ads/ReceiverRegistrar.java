/*
 * Registers and unregisters two app-wide broadcast receivers on the application context: one for
 * clock ticks and time changes, one for battery changes. Each registration and unregistration has
 * its own try block, so a failure is logged and the other still runs.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solid.lock.receiver.DateChangeReceiver;
import com.solid.lock.receiver.ElectricChangeReceiver;

public class ReceiverRegistrar {

    private static final Context appContext = AppContext.getContext();

    private static ReceiverRegistrar instance;

    /**
     * The same instances must be passed to unregisterReceiver, which is why they are kept in
     * fields.
     */
    private DateChangeReceiver dateReceiver;
    private ElectricChangeReceiver electricReceiver;

    private ReceiverRegistrar() {
    }

    public static ReceiverRegistrar getInstance() {
        if (instance == null)
            instance = new ReceiverRegistrar();
        return instance;
    }

    public void registerReceivers() {
        // date change
        try {
            Logger.log("  注册时间变化广播 ");
            dateReceiver = new DateChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // ACTION_TIME_TICK arrives about once a minute and is delivered only to receivers
            // registered at runtime like this one.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            //设置优先级
            intentFilter.setPriority(Integer.MAX_VALUE);
            appContext.registerReceiver(dateReceiver, intentFilter);
        } catch (Exception e) {
            Logger.log("  注册时间变化广播 失败了 " + e.getMessage());
        }
        // electric
        try {
            Logger.log("  注册电量变化广播 ");
            electricReceiver = new ElectricChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Battery-changed is a sticky broadcast, so registering also returns the last battery
            // intent, which is ignored here.
            appContext.registerReceiver(electricReceiver, intentFilter);
        } catch (Exception e) {
            Logger.log("  注册电量变化广播 失败了 " + e.getMessage());
        }
    }

    public void unregisterReceivers() {
        try {
            Logger.log("  取消时间广播 ");
            // Unregistering a receiver that is null or not registered throws, and the error is
            // caught and logged here.
            appContext.unregisterReceiver(dateReceiver);
        } catch (Exception e) {
            Logger.log("  取消时间广播 失败了 " + e.getMessage());
        }
        try {
            Logger.log("  取消电量广播 ");
            appContext.unregisterReceiver(electricReceiver);
        } catch (Exception e) {
            Logger.log("  取消电量广播 失败了" + e.getMessage());
        }
    }
}
