/*
 * Shows the result screen after an optimization while the device is not charging. It turns the
 * intent's battery percent and random minute offset into an estimated remaining use time, capped
 * at 24 hours. onCreate finds the views, binds the back, feedback and tip clicks, fills the time
 * from the intent, then loads a native ad into the ad container; onNewIntent refills the time. On
 * destroy it may show a full-screen ad under the same chance, 30-minute, daily-count and
 * two-second rules, with the shared state kept in ChargeModeManager.
 */
package com.fast.charge.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import java.util.Random;

import app.appnext.ads.AdData;
import app.appnext.ads.AdListener2;
import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;
import app.appnext.ads.BatteryConstants;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.MarketHelper;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

public class OptimizationUnPluggedActivity extends ColorBarActivity {


    private RelativeLayout topContainer;
    private RelativeLayout adContainer;
    private LinearLayout backLayout;
    private TextView hoursText;
    private TextView minutesText;
    private TextView randomTimeText;
    private TextView feedbackButton;
    private TextView tipButton;

    /**
     * Cleared before each back-ad load and set by a runnable after two seconds; a loaded ad is
     * shown only while this is still false.
     */
    private boolean adTimeout = false;
    /**
     * Created on the main thread with the activity, so the timeout runnable runs there.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        initViews();
        bindClickListeners();
        updateFromIntent();
        loadResultAd();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so its percent and time are shown.
        setIntent(intent);
        updateFromIntent();
    }

    private void initViews() {
        topContainer = findViewById(R.id.d6);
        adContainer = findViewById(R.id.eu);

        topContainer.setBackgroundDrawable( DrawableProvider.getBackground());
        backLayout = findViewById(R.id.dq);
        // The cast requires backLayout to have a RelativeLayout parent; the status-bar-height top
        // margin moves it below the status bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        lp.topMargin = ScreenUtil.getStatusBarHeight();
        backLayout.setLayoutParams(lp);
        hoursText = findViewById(R.id.dx);
        minutesText = findViewById(R.id.dy);
        randomTimeText = findViewById(R.id.gw);
        feedbackButton = findViewById(R.id.gx);
        tipButton = findViewById(R.id.gy);
    }

    private void loadResultAd() {
        LogUtil.log( "qgl" , "开始获取 清理时不在充电 广告了" );
        // The listener only logs; the request itself names adContainer as where the native ad is
        // placed.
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
                        LogUtil.log( "清理时不在充电 广告获取成功了" );

                    }

                    public void handleFailed(AdData adData, int code, String message, Object extra) {
                        super.onFailed(adData, code, message, extra);
                        LogUtil.log( "清理时不在充电广告获取失败了" + "  code=" + code + " msg=" + message ) ;
                    }
                });

    }
    private AdManager.AdRequest buildResultAdRequest( String placementId ) {
        Context context = AppContext.getContext();
        // The width is 30 less than the value from ScreenUtil, so a width of 360 gives a 330 by
        // 250 request.
        return new AdManager.AdRequest.AdRequestBuilder(context, placementId)
                .setSize( ScreenUtil.getScreenWidthDp() - 30 , 250 )
                .setContainer(adContainer)
                .setViewBinder(new NativeAdViewBinder(context).setLayout(R.layout.br)
                        .setTitleId( R.id.is ).setDescriptionId( R.id.ib ).setIconId( R.id.ii ).setCallToActionId( R.id.ij)
                        .setRatingId( R.id.ik ).setMediaId( R.id.iu ).setAdChoicesId( R.id.ie )
                        .setPrivacyViewId( com.google.android.gms.cover.R.id.ad_privacy_view).setExtraId( R.id.ig ) )
                .build();
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback screen on top of this one without finishing it.
                Intent intent = new Intent(OptimizationUnPluggedActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip button hands off entirely to MarketHelper.openTips.
                MarketHelper.openTips();
            }
        });
    }

    private void updateFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        int percent = intent.getIntExtra("percent", 0);
        int randomTime = intent.getIntExtra("randomTime", 0);
        // Unlike the charging screen, the offset is used as given and 2 is subtracted. For
        // example, if the scaled percent truncates to 300 and randomTime is 10, timeLasts is 308,
        // which shows as "5" and "8".
        int timeLasts = (int)(percent * BatteryConstants.USE_MINUTES_PER_PERCENT) + randomTime - 2;

        // Cap the displayed time at 24 hours.
        if (timeLasts > 24 * 60) {
            // For example, a scaled percent of 1400 and randomTime 50 gives 1448 minutes, so the
            // screen shows "24", "00" and 1440 − 1400 = 40 as the extra time.
            hoursText.setText("24");
            minutesText.setText("00");
            randomTimeText.setText((24 * 60 - (int)(percent * BatteryConstants.USE_MINUTES_PER_PERCENT))+"");
            return;
        }

        // The values are not zero-padded, and exactly 1440 minutes is not capped, so it shows as
        // "24" and "0".
        int hour = timeLasts / 60;
        int minute = timeLasts % 60;
        hoursText.setText(hour + "");
        minutesText.setText(minute + "");
        randomTimeText.setText(" " + (randomTime) + " ");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the first destroy of a new day, the date is stored and the full-screen count is
        // reset, even when the gates below stop the ad.
        if( !ScreenUtil.getDateString().equals( ChargeModeManager.getInstance().getLastDate() ) ){
            ChargeModeManager.getInstance().updateLastDate();
            ChargeModeManager.getInstance().setFullScreenAdCount( 0 );
        }

        // Only values 0 to 10 out of 0 to 99 go on, which is 11 in 100.
        int value = new Random().nextInt(100);
        if (value > 10) {
            LogUtil.log(" 小于10 才出广告" + "  value=" + value + "  return");
            return;
        }

        final long currentTime = System.currentTimeMillis();
        // 1,800,000 ms must have passed since the last full-screen ad was shown.
        long interval = 30 * 60 * 1000; // 30分钟
        if (currentTime - ChargeModeManager.getInstance().getLastFullScreenAdTime() < interval) {
            LogUtil.log(" 全屏距离上次显示的时间不超过30秒 return");
            return;
        }

        // The method returns once the count exceeds 5, so values 0 to 5 go on.
        if (ChargeModeManager.getInstance().getFullScreenAdCount() > 5) {
            LogUtil.log(" 显示的次数大于5次" + " return");
            return;
        }

        // The ad is only shown if it loads within two seconds.
        adTimeout = false;
        // This runnable is not removed, so it sets the flag 2000 ms later whether or not the load
        // has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adTimeout = true;
            }
        }, 2000L);

        // Loads with the application context from AppContext, not this activity, which is being destroyed.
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
                        // A load that completes after the two-second flag is set is logged and not
                        // shown.
                        if( !adTimeout ){
                            LogUtil.log( " 全屏广告load成功了" );
                            AdManager.getInstance( AppContext.getContext());
                            // The ad is shown with a new default request for the same placement.
                            AdManager.showAd( AppContext.getContext(), adData,
                                    buildDefaultAdRequest("back_int"));
                            // The count and timestamp advance only for an ad that is actually
                            // shown.
                            ChargeModeManager.getInstance().setFullScreenAdCount(ChargeModeManager.getInstance().getFullScreenAdCount() + 1);
                            ChargeModeManager.getInstance().setLastFullScreenAdTime(System.currentTimeMillis());
                        }else{
                            LogUtil.log( " 全屏广告load timeout 了" );
                        }
                    }

                    public void handleFailed(AdData adData, int code, String message, Object extra) {
                        super.onFailed(adData, code, message, extra);
                        LogUtil.log( " 全屏广告load失败了" );
                    }
                });
    }
    /**
     * With auto-show off, showing is left to handleLoaded; cache, preload and refresh are also off
     * for this one-off load.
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
     * Builds a request with only the context and placement, used to show the loaded back ad.
     */
    private AdManager.AdRequest buildDefaultAdRequest(String placementId) {
        return new AdManager.AdRequest.AdRequestBuilder(AppContext.getContext(), placementId).build();
    }
}
