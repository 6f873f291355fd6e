/*
 * Result screen that, on creation, records an event through Analytics, MyApp.trackEvent and the
 * log, then asks AdManager to fill adContainer with a native ad. The header is moved below the
 * status bar and closes the screen. The three buttons below it share the app, open
 * FeedBackActivity or call MarketHelper.openStore. All four clicks go through one onClick that
 * dispatches on the view id.
 */
package com.fast.charge.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.appnext.ads.AdData;
import app.appnext.ads.AdListener2;
import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;
import app.appnext.ads.Analytics;
import app.appnext.ads.AppConstants;
import app.appnext.ads.MarketHelper;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

/**
 * 清理页 活动 返回页
 */
public class FastRestoreActivity extends ColorBarActivity implements View.OnClickListener {

    private LinearLayout headerLayout;
    private TextView shareButton;
    private TextView feedbackButton;
    private TextView rateButton;
    private RelativeLayout adContainer;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c7);

        // initViews must come first, since setListeners and loadAd both use the fields it assigns.
        initViews();
        setListeners();

        // The Analytics event carries an empty label and a value of 1, the same count written to
        // the log below.
        Analytics.logEvent(AppConstants.RESTORE_EVENT, "", 1L);
        loadAd();

        MyApp.trackEvent("restore_result_show", null, null);

        LogUtil.info("eventLog",AppConstants.RESTORE_EVENT+"  1");
    }

    private void initViews() {
        rootLayout = findViewById(R.id.d6);
        adContainer = findViewById(R.id.eu);
        rootLayout.setBackgroundDrawable(DrawableProvider.getBackground());
        headerLayout = findViewById(R.id.dq);
        // The cast needs the header's parent to be a RelativeLayout. Its top margin becomes the
        // status bar height so the header sits below the status bar.
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        backLp.topMargin = ScreenUtil.getStatusBarHeight();
        headerLayout.setLayoutParams(backLp);
        shareButton = findViewById(R.id.hi);
        feedbackButton = findViewById(R.id.ez);
        rateButton = findViewById(R.id.f0);
    }

    private void loadAd() {
        LogUtil.log("qgl", "开始获取 restore 广告了");
        // This screen requests the restore_page placement. Failures go to AdListener2's own
        // onFailed before being logged; successes are only logged.
        AdManager.getInstance(this).loadAd(this, buildAdRequest("restore_page"), new AdListener2() {
            @Override
            public void onFailed(Object adData, int code, String msg, Object extra) {
                handleFailed((AdData) adData, code, msg, extra);
            }

            @Override
            public void onLoaded(Object adData) {
                handleLoaded((AdData) adData);
            }

            public void handleLoaded(AdData adData) {
                LogUtil.log("  restore  广告获取成功了");
            }

            public void handleFailed(AdData adData, int code, String msg, Object extra) {
                super.onFailed(adData, code, msg, extra);
                LogUtil.log("  restore  广告获取失败了  code=" + code + " msg=" + msg);
            }
        });
    }

    private AdManager.AdRequest buildAdRequest(String placementId) {
        Context appContext = AppContext.getContext();
        // The width is the screen width less 30: on a 1080-wide screen the request is 1050 by 250.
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

    private void setListeners() {
        headerLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The header row doubles as the back control; any id not listed falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.dq:
                finish();
                break;
            case R.id.hi:
                shareApp();
                break;
            case R.id.ez:
                Intent intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.f0:
                MarketHelper.openStore();
                break;
        }
    }

    //shareapp
    public void shareApp() {
        // Builds a plain-text ACTION_SEND whose text holds the app name from a string resource and
        // a store link built from getPackageName, then shows it in a chooser titled with the same
        // name. Any exception is caught and only logged, so a failure shows the user nothing.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Checkout " + this.getResources().getString(R.string.as) + ", the free app for save your battery with " + this.getResources().getString(R.string.as) +
                            ". https://play.google.com/store/apps/details?id=" + this.getPackageName());
            startActivity(Intent.createChooser(intent, "share " + this.getResources().getString(R.string.as)));
        } catch (Exception e) {

            LogUtil.info("wwq", "e: " + e.getLocalizedMessage());
        }
    }
}
