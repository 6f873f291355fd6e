/*
 * Shows one switch bound to SettingsStore's lock_enabled flag. It starts from the stored value,
 * which is true when unset, and writes every change straight back.
 */
package com.fast.charge.pro.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import app.appnext.ads.SettingsStore;

/**
 * One switch: the charging lock screen on or off.
 */
public class AdvanceSettingActivity extends ColorBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_setting);
        initBackRow();

        Switch lockSwitch = findViewById(R.id.lock_switch);
        // Set before the listener is attached, so the initial state does not trigger a write.
        lockSwitch.setChecked(SettingsStore.getInstance().isLockEnabled());
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.getInstance().setLockEnabled(isChecked);
            }
        });
    }
}
