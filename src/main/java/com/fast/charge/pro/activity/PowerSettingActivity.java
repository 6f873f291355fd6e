/*
 * Shows a panel of nine system-state rows: Wi-Fi, Bluetooth, brightness, auto-rotate, ringer,
 * screen timeout, mobile data, location and airplane mode. onCreate caches the managers and the
 * brightness, rotation and timeout values. Each onResume then redraws the icons, querying most
 * states live but taking those three from the cached fields. Each row's click handler writes the
 * new state and sets its icon directly, without calling refreshStates. The data and airplane rows
 * only open system screens. A native ad is requested once at creation into adContainer.
 */
package com.fast.charge.pro.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import app.appnext.ads.AdData;
import app.appnext.ads.AdListener2;
import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;
import common.LocationHelper;
import app.appnext.ads.MarketHelper;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

public class PowerSettingActivity extends ColorBarActivity {
    /**
     * Stays null on devices without Bluetooth; both refreshStates and the Bluetooth click handler
     * check for that.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Kept so the brightness handler can change this window's own brightness attribute.
     */
    private Window window;
    private RelativeLayout adContainer;
    private RelativeLayout rootLayout;
    private LinearLayout backLayout;
    private LinearLayout wifiLayout, bluetoothLayout, brightnessLayout, rotationLayout, ringerLayout, timeoutLayout,
            dataLayout, locationLayout, airplaneLayout;
    private ImageView wifiIcon, bluetoothIcon, brightnessIcon, rotationIcon, ringerIcon, timeoutIcon, dataIcon,
            locationIcon, airplaneIcon;
    /**
     * rotation, brightness and screenTimeout are read from Settings.System once in
     * readSystemSettings and then kept in step by the click handlers, rather than re-read.
     */
    private int rotation, brightness, screenTimeout, ringerMode;
    private AudioManager audioManager;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        initViews();
        // Must come before setupClickListeners' handlers run and before onResume, since both use
        // the managers and cached values assigned here.
        readSystemSettings();
        setupClickListeners();
        loadHomeAd();
    }


    private void initViews() {
        rootLayout = findViewById(R.id.d6);
        rootLayout.setBackgroundDrawable(DrawableProvider.getBackground());
        backLayout = findViewById(R.id.dq);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight();
        backLayout.setLayoutParams(layoutParams);
        wifiLayout = findViewById(R.id.hj);
        bluetoothLayout = findViewById(R.id.hl);
        brightnessLayout = findViewById(R.id.hn);
        rotationLayout = findViewById(R.id.hp);
        ringerLayout = findViewById(R.id.fz);
        timeoutLayout = findViewById(R.id.hr);
        dataLayout = findViewById(R.id.ht);
        locationLayout = findViewById(R.id.hv);
        airplaneLayout = findViewById(R.id.hx);
        wifiIcon = findViewById(R.id.hk);
        bluetoothIcon = findViewById(R.id.hm);
        brightnessIcon = findViewById(R.id.ho);
        rotationIcon = findViewById(R.id.hq);
        ringerIcon = findViewById(R.id.h5);
        timeoutIcon = findViewById(R.id.hs);
        dataIcon = findViewById(R.id.hu);
        locationIcon = findViewById(R.id.hw);
        airplaneIcon = findViewById(R.id.hy);

        adContainer = findViewById(R.id.eu);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on the first start and again on each return to the screen, so states
        // queried live reflect changes made in system screens opened from this panel.
        refreshStates();
    }

    /**
     * Requests the ad for placement "home_entrance" into adContainer, and only logs the result.
     */
    private void loadHomeAd() {
        LogUtil.log("devA", "开始获取 Power setting 广告了");
        AdManager adManager = AdManager.getInstance(this);
        final AdManager.AdRequest adRequest = buildAdRequest("home_entrance");
        adManager.loadAd(this, adRequest, new AdListener2() {
            @Override
            public void onLoaded(Object ad) {
                logLoaded((AdData) ad);
            }

            @Override
            public void onFailed(Object ad, int errorCode, String errorMsg, Object state) {
                logFailed((AdData) ad, errorCode, errorMsg, state);
            }

            public void logLoaded(AdData ad) {
                LogUtil.log(" Power setting 广告获取成功了");
            }

            public void logFailed(AdData ad, int errorCode, String errorMsg, Object state) {
                super.onFailed(ad, errorCode, errorMsg, state);
                LogUtil.log(" Power setting 广告获取失败了  code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    /**
     * Sizes the ad to the screen width minus 32 with a height of 250, binding the parts through
     * layout br.
     */
    private AdManager.AdRequest buildAdRequest(String position) {
        Context context = AppContext.getContext();
        return new AdManager.AdRequest.AdRequestBuilder(context, position)
                .setSize(ScreenUtil.getScreenWidth() - 32,250)
                .setContainer(adContainer)
                .setViewBinder(new NativeAdViewBinder(context)
                        .setLayout(R.layout.br)
                        .setTitleId(R.id.is)
                        .setDescriptionId(R.id.ib)
                        .setIconId(R.id.ii)
                        .setCallToActionId(R.id.ij)
                        .setRatingId(R.id.ik)
                        .setMediaId(R.id.iu)
                        .setAdChoicesId(R.id.ie)
                        .setPrivacyViewId(com.google.android.gms.cover.R.id.ad_privacy_view)
                        .setExtraId(R.id.ig)
                )
                .build();
    }

    private void refreshStates() {
        if (wifiManager.isWifiEnabled())
            wifiIcon.setImageResource(R.drawable.o1);
        else
            wifiIcon.setImageResource(R.drawable.o2);
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on, so any other cached value shows the
        // off icon.
        if (rotation == 1)
            rotationIcon.setImageResource(R.drawable.kz);
        else
            rotationIcon.setImageResource(R.drawable.l0);

        // When there is no adapter, the Bluetooth icon is not touched and keeps whatever the
        // layout set.
        if (bluetoothAdapter != null)
            if (bluetoothAdapter.isEnabled())
                bluetoothIcon.setImageResource(R.drawable.h1);
            else
                bluetoothIcon.setImageResource(R.drawable.h2);

        // Brightness is on the 0 to 255 scale; 20 or below shows the dim icon, so 21 already
        // counts as bright.
        if (brightness > 20)
            brightnessIcon.setImageResource(R.drawable.h7);
        else
            brightnessIcon.setImageResource(R.drawable.h8);

        // Only 15 s, 1 min, 5 min and 30 min have their own case; any other value, for example
        // 120000, shares the 30-minute icon nj.
        if (screenTimeout == 15000) {
            timeoutIcon.setImageResource(R.drawable.nh);
        } else if (screenTimeout == 60000) {
            timeoutIcon.setImageResource(R.drawable.ni);
        } else if (screenTimeout == 300000) {
            timeoutIcon.setImageResource(R.drawable.nk);
        } else if (screenTimeout == 1800000) {
            timeoutIcon.setImageResource(R.drawable.nj);
        } else {
            timeoutIcon.setImageResource(R.drawable.nj);
        }
        LogUtil.error("devB", "audioManager: " + audioManager.getRingerMode());
        // Chooses the icon from the ringer mode read now rather than from a cached field.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                ringerIcon.setImageResource(R.drawable.k3);
                ringerMode = AudioManager.RINGER_MODE_SILENT;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerIcon.setImageResource(R.drawable.k2);
                ringerMode = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ringerIcon.setImageResource(R.drawable.k1);
                ringerMode = AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        if (MarketHelper.isMobileDataEnabled())
            dataIcon.setImageResource(R.drawable.ip);
        else
            dataIcon.setImageResource(R.drawable.iq);
        if (LocationHelper.isLocationEnabled(this))
            locationIcon.setImageResource(R.drawable.i0);
        else
            locationIcon.setImageResource(R.drawable.i1);
        if (MarketHelper.isAirplaneModeOn(this))
            airplaneIcon.setImageResource(R.drawable.g7);
        else
            airplaneIcon.setImageResource(R.drawable.g8);
    }

    /**
     * Both managers and the window are assigned before any Settings read, so they are set even if
     * a read fails. All three getInt calls share one try, so if one throws, the values after it
     * keep their default of 0; for example, a missing brightness leaves rotation and timeout at 0.
     */
    private void readSystemSettings() {
        try {
            window = getWindow();
            // The Wi-Fi manager is taken from the application context rather than from this
            // activity.
            wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
    }

    private void setupClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "status" value numbers the rows in order, from 0 for Wi-Fi through 8 for
                // airplane mode.
                MyApp.trackEvent("home_state_click", "status", 0L);
                // Decides from the live Wi-Fi state, and sets the icon to the requested state
                // right away whatever setWifiEnabled returns.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    wifiIcon.setImageResource(R.drawable.o2);
                } else {
                    wifiManager.setWifiEnabled(true);
                    wifiIcon.setImageResource(R.drawable.o1);
                }
            }
        });
        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 1L);
                // 设备没有蓝牙
                if (bluetoothAdapter == null) {
                    return;
                }
                // Decides from the adapter's live state; the icon shows the requested state
                // immediately.
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    bluetoothIcon.setImageResource(R.drawable.h2);
                } else {
                    bluetoothAdapter.enable();
                    bluetoothIcon.setImageResource(R.drawable.h1);
                }
            }
        });
        brightnessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 2L);
                WindowManager.LayoutParams lp = window.getAttributes();
                // A two-level toggle: above 20 it drops to 20, otherwise it jumps to 254. Each
                // branch writes the system setting and also sets this window's screenBrightness
                // (20/255 is about 0.08, 254/255 is about 1.0), so the change shows at once on
                // this screen.
                if (brightness > 20) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 20);
                    // 窗口亮度取值范围为 0~1
                    lp.screenBrightness = 20 / 255.0F;
                    window.setAttributes(lp);
                    brightness = 20;
                    brightnessIcon.setImageResource(R.drawable.h8);
                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 254);
                    WindowManager.LayoutParams brightLp = window.getAttributes();
                    brightLp.screenBrightness = 254 / 255.0F;
                    window.setAttributes(brightLp);
                    brightnessIcon.setImageResource(R.drawable.h7);
                    brightness = 254;
                }
            }
        });
        rotationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 3L);
                // Only a cached 0 turns auto-rotate on; any other value is treated as on and set
                // to 0.
                if (rotation == 0) {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotationIcon.setImageResource(R.drawable.kz);
                    rotation = 1;
                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotationIcon.setImageResource(R.drawable.l0);
                    rotation = 0;
                }
            }
        });
        ringerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 4L);
                // Cycles silent to vibrate to normal and back to silent, starting from the live
                // mode rather than the cached ringerMode.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        ringerIcon.setImageResource(R.drawable.k2);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        ringerIcon.setImageResource(R.drawable.k1);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        ringerIcon.setImageResource(R.drawable.k3);
                        break;
                }
            }
        });
        timeoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 5L);
                // Cycles 15 s, 1 min, 5 min, 30 min and back to 15 s; any other value jumps to 30
                // min, so 120000 becomes 1800000.
                if (screenTimeout == 15000) {
                    timeoutIcon.setImageResource(R.drawable.ni);
                    screenTimeout = 60000;
                } else if (screenTimeout == 60000) {
                    timeoutIcon.setImageResource(R.drawable.nk);
                    screenTimeout = 300000;
                } else if (screenTimeout == 300000) {
                    timeoutIcon.setImageResource(R.drawable.nj);
                    screenTimeout = 1800000;
                } else if (screenTimeout == 1800000) {
                    timeoutIcon.setImageResource(R.drawable.nh);
                    screenTimeout = 15000;
                } else {
                    timeoutIcon.setImageResource(R.drawable.nj);
                    screenTimeout = 1800000;
                }
                // Writes whichever value the chain above chose; the cached field has already been
                // updated.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
            }
        });
        dataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 6L);
                // Mobile data is not switched here; the tap only opens a system settings screen.
                MarketHelper.openDataRoamingSettings();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 7L);
                // While airplane mode is on, location is left as it is and only a message is
                // shown.
                if (MarketHelper.isAirplaneModeOn(PowerSettingActivity.this)) {
                    showSnackbar("Airplane is opened");
                } else {
                    boolean originalState = LocationHelper.isLocationEnabled(PowerSettingActivity.this);
                    boolean newState = !originalState;
                    // The icon follows the inverse of the original state only when
                    // setLocationEnabled reports success; when it returns false, the system
                    // location settings open instead.
                    if (LocationHelper.setLocationEnabled(PowerSettingActivity.this, newState)) {
                        if (originalState)//开启了-》要关闭
                            locationIcon.setImageResource(R.drawable.i1);//灭
                        else
                            locationIcon.setImageResource(R.drawable.i0);
                    } else {
                        LocationHelper.openLocationSettings(PowerSettingActivity.this);
                    }
                }
            }
        });

        airplaneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_state_click", "status", 8L);
                // Airplane mode is not switched directly; the row opens the system screen, and
                // onResume redraws the icon on return.
                MarketHelper.openAirplaneModeSettings();
            }
        });
    }

    /**
     * Shows a long Snackbar on the base class's root layout, with its text recoloured to white and
     * centered.
     */
    private void showSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(getRootLayout(), msg, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        TextView textView = snackView.findViewById(android.support.design.R.id.snackbar_text);

        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

}
