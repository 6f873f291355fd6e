/*
 * Shows a charging screen that follows the battery through the system battery-changed broadcast
 * and offers a button that moves on to the fast-charge screen. onCreate inflates the layout, binds
 * the views, wires the two buttons, registers the receiver and requests a native ad into the ad
 * container. onResume picks the status icon from the current charge mode, and onDestroy
 * unregisters the receiver and ends the sweep animation. Each battery broadcast rewrites the level
 * and temperature text, resizes the battery bar, restarts a sweep across it and shows an estimated
 * remaining time as two-digit hours and minutes.
 */
package com.fast.charge.pro.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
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
import app.appnext.ads.BatteryConstants;
import common.PageTracker;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

public class PowerConnectActivity extends ColorBarActivity {
    private RelativeLayout rootLayout;
    private LinearLayout topBarLayout;
    private ImageView batteryImage;
    private TextView levelText;
    private TextView temperatureText;
    private ImageView statusImage;
    private LinearLayout modeButton;
    private TextView hoursText;
    private TextView minutesText;
    private TextView startButton;
    private ImageView sweepImage;
    /**
     * Kept between broadcasts so each new reading can end the running sweep before starting
     * another, and so onDestroy can stop it.
     */
    private ValueAnimator sweepAnimator;
    
    /**
     * Handed to the ad request as the view the loaded native ad is placed into.
     */
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onPageStop in onDestroy under the same class name.
        PageTracker.onPageStart(getClass().getName());
        setContentView(R.layout.ab);
        
        // initViews must run first because the listeners and the receiver use the fields it fills;
        // battery-changed is a sticky broadcast, so registering can deliver the current state at
        // once and touch those views.
        initViews();
        setClickListeners();
        registerBatteryReceiver();

        loadAd();
        MyApp.trackEvent("charging_page_show", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so that returning from the mode screen shows the new mode; 2, 3 and
        // 5 each get their own icon, and any other value falls back to the default one.
        int mode = ChargeModeManager.getInstance().getMode();
        if (mode == 2) {
            statusImage.setImageResource(R.drawable.jv);
        } else if (mode == 3) {
            statusImage.setImageResource(R.drawable.jx);
        } else if (mode == 5) {
            statusImage.setImageResource(R.drawable.jz);
        } else {
            statusImage.setImageResource(R.drawable.hy);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If registration had failed, unregistering throws; that exception is caught and logged
        // inside the helper.
        unregisterBatteryReceiver();
        PageTracker.onPageStop(getClass().getName());
        try {
            // Any exception while ending the animator is swallowed so teardown continues.
            if (sweepAnimator != null && sweepAnimator.isRunning()) {
                sweepAnimator.end();
            }
        } catch (Exception e) {
        }
    }

   private void initViews() {
        rootLayout = findViewById(R.id.d6);
        adContainer = findViewById(R.id.eu);
        topBarLayout = findViewById(R.id.dq);
        
        rootLayout.setBackgroundDrawable(DrawableProvider.getTopBarBackground());
        
        // The params object is changed in place before the first layout pass, which pushes the top
        // bar down by the status bar height without a setLayoutParams call.
        RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
        topBarParams.topMargin = ScreenUtil.getStatusBarHeight();
        
        batteryImage = findViewById(R.id.h0);
        levelText = findViewById(R.id.h3);
        temperatureText = findViewById(R.id.h4);
        statusImage = findViewById(R.id.h5);
        modeButton = findViewById(R.id.fz);
        hoursText = findViewById(R.id.dx);
        minutesText = findViewById(R.id.dy);
        startButton = findViewById(R.id.h7);
        sweepImage = findViewById(R.id.h1);
        sweepImage.setBackgroundDrawable(DrawableProvider.getSweepDrawable());
    }

    /**
     * Display of the ad is left to AdManager through the request's container and view binder; the
     * listener only adjusts the start button on success and logs on failure.
     */
    private void loadAd() {
        LogUtil.log("tmk", "开始获取 插电弹框 广告了");
        AdManager adManager = AdManager.getInstance(this);
        // Both callbacks cast the untyped ad object to AdData and forward it to the typed handlers
        // below.
        AdListener2 listener = new AdListener2() {
            @Override
            public void onLoaded(Object ad) {
                onAdLoaded((AdData) ad);
            }

            @Override
            public void onFailed(Object ad, int code, String message, Object extra) {
                onAdFailed((AdData) ad, code, message, extra);
            }

            public void onAdLoaded(AdData adData) {
                LogUtil.log("插电弹框 广告获取成功了");
                // Once an ad arrives, the start button gets 20dp above and below, and
                // setLayoutParams is called again because layout has already happened.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                params.topMargin = ScreenUtil.dpToPx(20.0F);
                params.bottomMargin = ScreenUtil.dpToPx(20.0F);
                startButton.setLayoutParams(params);
            }

            public void onAdFailed(AdData ad, int code, String message, Object extra) {
                super.onFailed(ad, code, message, extra);
                LogUtil.log("插电弹框广告获取失败了  code=" + code + " msg=" + message);
            }
        };
        AdManager.AdRequest adRequest = buildAdRequest("start_charge_page");
        adManager.loadAd(this, adRequest, listener);
    }

    /**
     * Builds a request for the given placement sized to the screen width less 30 by 250, whose
     * view binder maps each part of the native ad to a view id in the ad layout; it uses the
     * application context rather than the activity.
     */
    private AdManager.AdRequest buildAdRequest(String placementId) {
        final Context appContext = AppContext.getContext();
        return new AdManager.AdRequest.AdRequestBuilder(appContext, placementId)
                .setSize(ScreenUtil.getScreenWidth() - 30, 250)
                .setContainer(adContainer)
                .setViewBinder(new NativeAdViewBinder(appContext)
                        .setLayout(R.layout.br)
                        .setTitleId(R.id.is)
                        .setDescriptionId(R.id.ib)
                        .setIconId(R.id.ii)
                        .setCallToActionId(R.id.ij)
                        .setRatingId(R.id.ik)
                        .setMediaId(R.id.iu)
                        .setAdChoicesId(R.id.ie)
                        .setPrivacyViewId(com.google.android.gms.cover.R.id.ad_privacy_view)
                        .setExtraId(R.id.ig))
                .build();
    }

    private void setClickListeners() {
        // Opens the mode screen on top of this one without finishing, so onResume refreshes the
        // icon on return.
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("mode_button_click", "status", 1L);
                Intent intent = new Intent(PowerConnectActivity.this, FastChargeModeActivity.class);
                startActivity(intent);
            }
        });

        // Replaces this screen with the fast-charge screen; finish removes it from the back stack.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("charging_start_click", null, null);
                Intent intent = new Intent(PowerConnectActivity.this, PowerConnectFastActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Held so the same instance that was registered is the one unregistered in onDestroy.
     */
    private BatteryReceiver batteryReceiver;

    private void registerBatteryReceiver() {
        try {
            LogUtil.log("  注册电量变化广播 ");
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            LogUtil.log("  注册电量变化广播 失败了 " + e.getMessage());
        }
    }

    private void unregisterBatteryReceiver() {
        try {
            LogUtil.log("  取消电量广播 ");
            unregisterReceiver(batteryReceiver);
        } catch (Exception exception) {
            LogUtil.log("  取消电量广播 失败了" + exception.getMessage());
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent batteryIntent) {
            LogUtil.log("tmk 电量变化广播来了");
            Bundle extras = batteryIntent.getExtras();
            // Float division keeps fractions from truncating to zero before scaling: level 45 of
            // scale 100 gives 45, level 150 of scale 200 gives 75, and 2 of 3 gives 66 after the
            // cast truncates.
            int level = (int) ((float) extras.getInt("level") / extras.getInt("scale") * 100);
            levelText.setText("" + level);

            // The temperature extra is in tenths of a degree Celsius, so 315 becomes 31
            // (truncated); a missing extra gives 0.
            int temperature = batteryIntent.getIntExtra("temperature", 0) / 10;
            temperatureText.setText("" + temperature);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) batteryImage.getLayoutParams();
            // Scales a 164dp bar by the level in integer math, then converts to pixels: level 45
            // gives 7380 / 100 = 73dp.
            int width = 164 * level / 100;
            width = ScreenUtil.dpToPx(width);
            layoutParams.width = width;
            batteryImage.setLayoutParams(layoutParams);

            // The old sweep is ended before the field is replaced so that only one sweep runs at a
            // time.
            if (sweepAnimator != null && sweepAnimator.isRunning()) {
               sweepAnimator.end();
            }
            // Slides the sweep image from x = 0 to the bar width less 10dp over two seconds,
            // repeating until the next broadcast or onDestroy ends it.
            sweepAnimator = ValueAnimator.ofInt(0, width - ScreenUtil.dpToPx(10.0F)).setDuration(2000);
            sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    sweepImage.setX(value);
                }
            });
            sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
            sweepAnimator.start();
            
            // The bar's drawable is chosen by DrawableProvider from the same level.
            batteryImage.setBackgroundDrawable(DrawableProvider.getBatteryDrawable(level));
            
            // The remaining time is the level times a per-percent constant, truncated to whole
            // minutes and then split; for example, 250 minutes gives 4 hours and 10 minutes.
            int remainingMinutes = (int) (level * BatteryConstants.USE_MINUTES_PER_PERCENT);
            int hours = remainingMinutes / 60;
            int minutes = remainingMinutes % 60;
            // Pads to two digits, so 4 and 10 show as "04" and "10"; hours of 10 or more are shown
            // unpadded.
            if (hours < 10) {
                hoursText.setText("0" + hours);
            } else {
                hoursText.setText("" + hours);
            }
            if (minutes < 10) {
                minutesText.setText("0" + minutes);
            } else {
                minutesText.setText("" + minutes);
            }
        }
    }
}
