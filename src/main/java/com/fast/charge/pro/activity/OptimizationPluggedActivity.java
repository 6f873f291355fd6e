/*
 * Shows the result screen after an optimization while the device is charging. It reads a battery
 * percent and a random minute offset from the launching intent, estimates the remaining charge
 * time, picks a battery icon, and fills up to three icon slots with recommendations that depend on
 * the mode from ChargeModeManager. onCreate finds the views, fills them from the intent, binds the
 * back and restore clicks, then loads a native ad into the ad container, and onNewIntent refills
 * the same views. When the activity is destroyed it may load and show a full-screen ad. That ad is
 * gated by chance, a 30-minute gap, a daily count kept in ChargeModeManager, and a two-second load
 * deadline tracked in adTimeout.
 */
package com.fast.charge.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import java.util.Random;

import app.appnext.ads.AdData;
import app.appnext.ads.AdListener2;
import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;
import app.appnext.ads.Analytics;
import app.appnext.ads.BatteryConstants;
import app.appnext.ads.AppConstants;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.MarketHelper;
import common.LocationHelper;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.PowerUtils;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;
import app.appnext.ads.ConfirmDialog;

public class OptimizationPluggedActivity extends ColorBarActivity {
    private LinearLayout backLayout;
    private LinearLayout restoreLayout;
    private RelativeLayout topContainer;
    private ImageView batteryIcon;
    private TextView hoursText;
    private TextView minutesText;
    private TextView randomTimeText;
    private TextView descriptionText;
    private TextView statusText;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private RelativeLayout adContainer;
    /**
     * Built with the activity on the main thread, so the timeout runnable posted in onDestroy runs
     * on the main thread too.
     */
    private Handler handler = new Handler();
    /**
     * Set to false before each back-ad load and to true by a runnable two seconds later;
     * handleLoaded shows the ad only while it is still false.
     */
    boolean adTimeout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        initViews();
        updateFromIntent();
        bindClickListeners();
        loadResultAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent( intent );
        updateFromIntent();
    }

    private void initViews() {

        topContainer = findViewById(R.id.d6);
        adContainer = findViewById(R.id.eu);

        backLayout = findViewById(R.id.dq);
        restoreLayout = findViewById(R.id.ge);

        batteryIcon = findViewById(R.id.f_);
        hoursText = findViewById(R.id.dx);
        minutesText = findViewById(R.id.dy);
        randomTimeText = findViewById(R.id.gh);
        descriptionText = findViewById(R.id.gk);
        statusText = findViewById(R.id.gn);

        firstIcon = findViewById(R.id.gs);
        secondIcon = findViewById(R.id.gt);
        thirdIcon = findViewById(R.id.gu);

        topContainer.setBackgroundDrawable( DrawableProvider.getBackground());

        // Both casts require the back and restore controls to have a RelativeLayout parent; giving
        // each a top margin equal to the status-bar height moves it below the status bar.
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        backParams.topMargin = ScreenUtil.getStatusBarHeight();
        backLayout.setLayoutParams(backParams);

        RelativeLayout.LayoutParams restoreParams = (RelativeLayout.LayoutParams) restoreLayout.getLayoutParams();
        restoreParams.topMargin = ScreenUtil.getStatusBarHeight();
        restoreLayout.setLayoutParams(restoreParams);

    }

    private void loadResultAd() {
        LogUtil.log( "qgl" , "开始获取 清理时在充电 广告了" );
        // The load is tied to this activity, while the request and view binder are built with the
        // application context from AppContext; the listener only logs, because the request already
        // names adContainer as the container.
        AdManager.getInstance( this ).loadAd(this, buildResultAdRequest("result_page"),
                new AdListener2() {

                    @Override
                    public void onFailed(Object adData, int code, String message, Object extra) {
                        handleFailed((AdData) adData, code, message, extra);
                    }

                    @Override
                    public void onLoaded(Object adData) {
                        handleLoaded((AdData) adData);
                    }

                    public void handleLoaded(AdData adData) {
                        LogUtil.log( "清理时在充电 广告获取成功了" );

                    }

                    public void handleFailed(AdData adData, int code, String message, Object extra) {
                        // Runs AdListener2's own onFailed before logging the code and message.
                        super.onFailed(adData, code, message, extra);
                        LogUtil.log( "清理时在充电广告获取失败了" + "  code=" + code + " msg=" + message ) ;
                    }
                });
    }
    private AdManager.AdRequest buildResultAdRequest( String placementId ) {
        Context context = AppContext.getContext();
        // The width is the value from ScreenUtil.getScreenWidthDp less 24, and the height is 250,
        // so a width of 360 gives a 336 by 250 request.
        return new AdManager.AdRequest.AdRequestBuilder(context, placementId)
                .setSize( ScreenUtil.getScreenWidthDp() - 24 , 250 )
                .setContainer(adContainer)
                .setViewBinder(new NativeAdViewBinder(context).setLayout(R.layout.br)
                .setTitleId( R.id.is ).setDescriptionId( R.id.ib ).setIconId( R.id.ii ).setCallToActionId( R.id.ij)
                .setRatingId( R.id.ik ).setMediaId( R.id.iu ).setAdChoicesId( R.id.ie )
                .setPrivacyViewId( com.google.android.gms.cover.R.id.ad_privacy_view).setExtraId( R.id.ig ) )
                .build();
    }


    private void updateFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Prepare data.
        Random rd = new Random();
        // nextInt(3) returns 0 to 2, so the recommendation count shown is 3, 4 or 5.
        int recommendCount = 3 + rd.nextInt(3);
        int percent = intent.getIntExtra("percent", 0);
        // One minute is added to the offset here, and the same value is shown in randomTimeText.
        int randomTime = intent.getIntExtra("randomTime", 0)+1;
        // The cast drops any fraction before 2 is added; with percent 80 and a randomTime extra of
        // 4, the result is (int)(20 × CHARGE_MINUTES_PER_PERCENT − 5) + 2.
        int timeLasts = (int)((100 - percent) * BatteryConstants.CHARGE_MINUTES_PER_PERCENT - randomTime) + 2;
        int hour = timeLasts / 60;
        int minute = timeLasts % 60;

        // Configure battery time.
        if (hour < 10) {
            // Pads to two digits, so 125 minutes shows as "02" and "05", while 12 hours shows as
            // "12"; minutes follow the same rule.
            hoursText.setText("0" + hour);
        } else {
            hoursText.setText(hour + "");
        }
        if (minute < 10) {
            minutesText.setText("0" + minute);
        } else {
            minutesText.setText(minute + "");
        }

        // Configure the other text.
        randomTimeText.setText(" " + (randomTime) + " ");
        // The count is placed between two string resources with a space on each side.
        descriptionText.setText(getString(R.string.dc) + " " + (recommendCount) + " " + getString(R.string.f_));
        // Icon bands are levels 25 and below, 26 to 50, 51 to 75, and above 75.
        int batteryLevel=PowerUtils.getBatteryLevel();
        if(batteryLevel<=25){
            batteryIcon.setImageResource(R.drawable.gw);
        }else if(batteryLevel<=50){
            batteryIcon.setImageResource(R.drawable.gu);
        }else if(batteryLevel<=75){
            batteryIcon.setImageResource(R.drawable.gv);
        }else{
            batteryIcon.setImageResource(R.drawable.gt);
        }

        // Recommend: fill the icon slots in order with the available recommendations.
        int recommendMode = ChargeModeManager.getInstance().getMode();
        // firstIconShown means the first slot is taken and secondIconShown means the second is. Each
        // available recommendation goes into the lowest free slot, so there are no gaps.
        boolean firstIconShown = false;
        boolean secondIconShown = false;
        // Modes 2 and 3 differ only in the status string; mobile data, location and
        // airplane-mode-off checks run in that order, each taking the lowest free slot. Nothing
        // here clears a slot, so a slot left unfilled keeps whatever image it already had.
        if (recommendMode == 2) {
            statusText.setText(getString(R.string.hm));
            if (MarketHelper.isMobileDataEnabled()) {
                firstIconShown = true;
                firstIcon.setImageResource(R.drawable.ip);
            }
            if (LocationHelper.isLocationEnabled(this)) {
                if (firstIconShown) {
                    secondIcon.setImageResource(R.drawable.i0);
                    secondIconShown = true;
                } else {
                    firstIconShown = true;
                    firstIcon.setImageResource(R.drawable.i0);
                }
            }
            // The third slot is used only when mobile data and location have both filled the first
            // two slots.
            if (MarketHelper.isAirplaneModeOff(this)) {
                if (!firstIconShown) {
                    firstIcon.setImageResource(R.drawable.g7);
                } else if (!secondIconShown) {
                    secondIcon.setImageResource(R.drawable.g7);
                } else {
                    thirdIcon.setImageResource(R.drawable.g7);
                }
            }
        } else if (recommendMode == 3) {
            // Same slot filling as mode 2, with a different status string.
            statusText.setText(getString(R.string.hn));
            if (MarketHelper.isMobileDataEnabled()) {
                firstIconShown = true;
                firstIcon.setImageResource(R.drawable.ip);
            }
            if (LocationHelper.isLocationEnabled(this)) {
                if (firstIconShown) {
                    secondIcon.setImageResource(R.drawable.i0);
                    secondIconShown = true;
                } else {
                    firstIconShown = true;
                    firstIcon.setImageResource(R.drawable.i0);
                }
            }
            if (MarketHelper.isAirplaneModeOff(this)) {
                if (!firstIconShown) {
                    firstIcon.setImageResource(R.drawable.g7);
                } else if (!secondIconShown) {
                    secondIcon.setImageResource(R.drawable.g7);
                } else {
                    thirdIcon.setImageResource(R.drawable.g7);
                }
            }
        }else if (recommendMode == 5) {
            // Mode 5 skips the location check, so at most the first slot is taken before the
            // airplane icon is placed, and the third slot is never used.
            statusText.setText(getString(R.string.ho));
            if (MarketHelper.isMobileDataEnabled()) {
                firstIcon.setImageResource(R.drawable.ip);
                firstIconShown=true;
            }
            if (MarketHelper.isAirplaneModeOff(this)) {
                showAirplaneIcon(firstIconShown);

            }
        } else {
            // Any other mode sets only the status text and places no icons.
            statusText.setText(getString(R.string.dp));
        }
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded as soon as restore is tapped, before the user confirms.
                MyApp.trackEvent("result_restore_click", null, null);
                final ConfirmDialog dialog = new ConfirmDialog(OptimizationPluggedActivity.this);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming opens FastRestoreActivity, logs the fast-restore event with
                        // value 1, then dismisses the dialog; cancelling only dismisses it.
                        Intent intent = new Intent(OptimizationPluggedActivity.this, FastRestoreActivity.class);
                        startActivity(intent);
                        Analytics.logEvent( AppConstants.EVENT_FAST_RESTORE, "",1L);
                        LogUtil.info( "eventLog"  , AppConstants.EVENT_FAST_RESTORE + "  1" );
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The dialog window is fixed at 306 by 176 dp, converted to pixels, before it is
                // shown.
                dialog.getWindow().setLayout(ScreenUtil.dpToPx(306f), ScreenUtil.dpToPx(176f));
                dialog.show();
            }
        });
    }

    /**
     * Puts the airplane-mode icon in the first slot if that is free, otherwise in the
     * second.
     */
    private void showAirplaneIcon( boolean firstIconShown ){
        // Only mode 5 calls this, and in that mode the only slot that can already be taken is the
        // first, so two slots are enough.
        if (!firstIconShown) {
            firstIcon.setImageResource(R.drawable.g7);
        } else {
            secondIcon.setImageResource(R.drawable.g7);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the first destroy of a new day, the date is stored and the full-screen count is reset
        // to 0. This runs before the gates below, so the reset happens even when no ad follows.
        if( !ScreenUtil.getDateString().equals( ChargeModeManager.getInstance().getLastDate() ) ){
            ChargeModeManager.getInstance().updateLastDate();
            ChargeModeManager.getInstance().setFullScreenAdCount( 0 );
        }

        // nextInt(100) returns 0 to 99, and only 0 to 10 go on, which is 11 values out of 100.
        int value = new Random().nextInt(100);
        if (value > 10) {
            LogUtil.log(" 小于10 才出广告" + "  value=" + value + "  return");
            return;
        }

        final long currentTime = System.currentTimeMillis();
        // 30 × 60 × 1000 = 1,800,000 ms; for example, an ad shown 20 minutes ago leaves 1,200,000
        // ms, which is under the interval, so the method returns.
        long interval = 30 * 60 * 1000; // 30分钟
        if (currentTime - ChargeModeManager.getInstance().getLastFullScreenAdTime() < interval) {
            LogUtil.log(" 全屏距离上次显示的时间不超过30秒 return");
            return;
        }

        // Continues while the count is 0 to 5; it grows each time the back ad is shown.
        if (ChargeModeManager.getInstance().getFullScreenAdCount() > 5) {
            LogUtil.log(" 显示的次数大于5次" + " return");
            return;
        }

        // The ad is only shown if it loads within two seconds.
        adTimeout = false;
        // This runnable is never removed, so it always fires 2000 ms after being posted, whether
        // or not the ad has arrived by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adTimeout = true;
            }
        }, 2000L);

        // Uses the application context from AppContext rather than this activity, which is finishing.
        AdManager.getInstance( AppContext.getContext()).loadAd(AppContext.getContext(),
                buildBackAdRequest("back_int"),
                new AdListener2() {

                    @Override
                    public void onFailed(Object adData, int code, String message, Object extra) {
                        handleFailed((AdData) adData, code, message, extra);
                    }

                    @Override
                    public void onLoaded(Object adData) {
                        handleLoaded((AdData) adData);
                    }

                    public void handleLoaded(AdData adData) {
                        // A load that finishes after the deadline is logged and dropped without
                        // being shown.
                        if( !adTimeout ){
                            LogUtil.log( " 全屏广告load成功了" );
                            AdManager.getInstance( AppContext.getContext());
                            // The ad is shown with a fresh default request for the same placement,
                            // not with the request used to load it.
                            AdManager.showAd( AppContext.getContext(), adData,
                                    buildDefaultAdRequest("back_int"));
                            // The count and the last-shown time change only when an ad is actually
                            // shown, so failed or late loads do not use up the daily allowance or
                            // restart the 30-minute gap.
                            ChargeModeManager.getInstance().setFullScreenAdCount(ChargeModeManager.getInstance().getFullScreenAdCount() + 1);
                            ChargeModeManager.getInstance().setLastFullScreenAdTime(System.currentTimeMillis());
                        }else{
                            LogUtil.log( " 全屏广告load timeout 了" );
                        }
                    }

                    public void handleFailed(AdData adData, int code, String message, Object extra) {
                        // Passes the failure to AdListener2's own onFailed before logging.
                        super.onFailed(adData, code, message, extra);
                        LogUtil.log( " 全屏广告load失败了" );
                    }
                });
    }
    /**
     * Cache, preload, auto-show and refresh are all switched off, and showAd is called explicitly
     * in handleLoaded once the timeout check passes.
     */
    private AdManager.AdRequest buildBackAdRequest(String placementId) {
        return new AdManager.AdRequest.AdRequestBuilder(AppContext.getContext(), placementId)
                .setCacheEnabled(false)
                .setPreloadEnabled(false)
                .setAutoShow(false)
                .setRefreshEnabled(false)
                .build();
    }

    /**
     * Builds a request with only the context and placement, used when showing the loaded back ad.
     */
    private AdManager.AdRequest buildDefaultAdRequest(String placementId) {
        return new AdManager.AdRequest.AdRequestBuilder(AppContext.getContext(), placementId).build();
    }
}
