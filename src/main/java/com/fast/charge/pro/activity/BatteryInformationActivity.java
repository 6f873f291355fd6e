/*
 * Reads the sticky battery broadcast once in onCreate and fills seven text views. Numeric codes
 * become names through string arrays in the resources, with the first entry as the fallback. The
 * values are not refreshed while the screen stays open.
 */
package com.fast.charge.pro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import app.appnext.ads.PowerUtils;

/**
 * The battery's level, status, plug type, health, temperature, voltage and technology, read from
 * the sticky battery broadcast.
 */
public class BatteryInformationActivity extends ColorBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_information);
        initBackRow();

        // A null receiver registers nothing but returns the last sticky ACTION_BATTERY_CHANGED
        // intent, or null if there is none. On null, the fields keep their layout text.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        show(R.id.info_level, PowerUtils.getBatteryLevel(battery) + "%");
        // Status and health codes index their arrays directly and default to 1 when the extra is
        // missing.
        show(R.id.info_status, pick(R.array.battery_status, battery.getIntExtra(BatteryManager.EXTRA_STATUS, 1)));
        // EXTRA_PLUGGED is 0 or one flag (AC 1, USB 2, wireless 4, dock 8): the flag's bit gives the entry.
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // For example, USB (2) has one trailing zero and gives entry 2, wireless (4) gives entry
        // 3, and unplugged (0) gives entry 0.
        show(R.id.info_plug, pick(R.array.battery_plug, plugged == 0 ? 0 : Integer.numberOfTrailingZeros(plugged) + 1));
        show(R.id.info_health, pick(R.array.battery_health, battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 1)));
        // The temperature arrives in tenths of a degree, so 312 shows as 31.2 °C.
        show(R.id.info_temperature, battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f + " °C");
        show(R.id.info_voltage, battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " mV");
        String technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        show(R.id.info_technology, technology == null ? getString(R.string.unknown) : technology);
    }

    /** The array's entry for the value; the first entry (unknown) for a value past its end. */
    private String pick(int arrayId, int value) {
        String[] names = getResources().getStringArray(arrayId);
        // A negative code also falls back to entry 0 instead of throwing
        // ArrayIndexOutOfBoundsException.
        return names[value >= 0 && value < names.length ? value : 0];
    }

    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
