/*
 * Gives the activity tests one way to set the device state and several ways to read results back.
 * The battery state goes out as a sticky broadcast and the main looper is drained at once, so a
 * screen already open has updated and a screen built later finds the same state. Results are read
 * from views, from the captured log lines under one tag, or by polling a condition with the looper
 * drained between checks, which lets work posted back from background threads run.
 */
package com.fast.charge.pro;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * What the tests share: the device's battery state, the app's tracked events, waiting for
 * background work.
 */
public final class Support {

    private Support() {
    }

    /** The device's sticky battery broadcast. */
    public static void battery(int level, boolean charging) {
        // Scale is fixed at 100, so level reads directly as a percent. Charging sets both a USB
        // plug and the charging status; otherwise plugged is 0 and the status is discharging.
        // Because the intent is sticky, code that registers for the action later still receives
        // it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_USB : 0)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Registered receivers run here, so their views have changed before the caller's next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    /** True when the app's event sink logged an event containing the text. */
    public static boolean tracked(String text) {
        // Only lines under the tag MyApp count, and the match is by substring, so any message
        // containing the text passes.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApp")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (background work posts to it), 5 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The condition is tested before the deadline, so one that already holds returns without
        // sleeping; the 5 s limit is wall-clock time, not looper time.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            // Each pass gives background threads 10 ms of real time, then runs whatever they
            // posted to the main looper.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The text of the text view with the id under root. */
    public static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource the image view with the id under root shows; 0 for none. */
    public static int image(View root, int id) {
        android.graphics.drawable.Drawable drawable = ((android.widget.ImageView) root.findViewById(id)).getDrawable();
        // Returns 0 when there is no drawable; otherwise it returns the resource id Robolectric
        // recorded when the drawable was loaded.
        return drawable == null ? 0 : org.robolectric.Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    /** The text view under view that shows the text, or null. */
    public static TextView findText(View view, String text) {
        // The search is depth-first, checking a parent before its children, and needs an exact
        // text match; the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
