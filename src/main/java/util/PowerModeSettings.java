/*
 * Static writers for Wi-Fi, Bluetooth, brightness mode, ringer mode and screen timeout. Each
 * applies at once through a system service or Settings.System, using the AppContext context.
 * Writing Settings.System needs the write-settings permission granted by the user.
 */
package util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.appnext.ads.AppContext;

/**
 * Writes a charge mode's power settings to the system.
 */
public class PowerModeSettings {

    public static void setWifiEnabled(boolean enabled) {
        WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(enabled);
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gives a null adapter, and the call then does nothing.
        if (adapter != null) {
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    public static void setBrightnessMode(int mode) {
        // mode is one of the SCREEN_BRIGHTNESS_MODE values: 0 for manual, 1 for automatic.
        Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    public static void setRingerMode(int mode) {
        AudioManager audio = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        // mode is an AudioManager ringer mode: silent, vibrate or normal.
        audio.setRingerMode(mode);
    }

    public static void setScreenTimeout(int millis) {
        // In milliseconds: 30000 turns the screen off after 30 s idle.
        Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
    }
}
