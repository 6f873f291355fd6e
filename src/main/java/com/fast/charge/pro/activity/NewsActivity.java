/*
 * Times each visible stretch of this screen and reports it in whole seconds when the screen
 * pauses; refresh() puts a native ad for the "news_list" placement into the ad container, and it
 * runs both at creation and on each tap of the refresh button.
 */
package com.fast.charge.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.BaseActivity;
import com.fast.charger.lite.R;

import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;

/**
 * Screen that logs how long it stays visible. refresh(), from onCreate and the refresh button,
 * loads a native ad into the ad container in place of what it held.
 */
public class NewsActivity extends BaseActivity {
    private ImageView backButton;
    private RelativeLayout adContainer;
    private ImageView refreshButton;
    /**
     * Wall-clock time of the latest onResume, so each resume-to-pause stretch is measured on its
     * own.
     */
    private long startTime;
    private boolean durationLogEnabled = true;
    /**
     * Reset to false in onCreate and onResume; the onPause event is suppressed if this is true or
     * if durationLogEnabled is false.
     */
    private boolean durationLogSkipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        durationLogSkipped = false;


        // Must run before refresh(), which hands adContainer to the ad request.
        findViews();

        refresh();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                }
        );
    }

    private void refresh() {
        // The listener argument is null, so this class gets no callback on load or failure; the
        // view binder maps the ad's title, description, icon, call-to-action, rating, media,
        // ad-choices, privacy and extra views to ids in the ad layout.
        AdManager.getInstance(this).loadAd(this, new AdManager.AdRequest.AdRequestBuilder(this, "news_list")
                .setContainer(adContainer)
                .setViewBinder(new NativeAdViewBinder(this).setLayout(R.layout.br).setTitleId(R.id.is)
                        .setDescriptionId(R.id.ib).setIconId(R.id.ii).setCallToActionId(R.id.ij).setRatingId(R.id.ik)
                        .setMediaId(R.id.iu).setAdChoicesId(R.id.ie)
                        .setPrivacyViewId(com.google.android.gms.cover.R.id.ad_privacy_view).setExtraId(R.id.ig))
                .build(), null);
    }

    private void findViews() {
        backButton = findViewById(R.id.dr);
        adContainer = findViewById(R.id.gd);
        refreshButton = findViewById(R.id.gc);


    }

    @Override
    protected void onResume() {
        super.onResume();
        durationLogSkipped = false;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (durationLogSkipped || !durationLogEnabled) {
            return;
        }
        // Elapsed milliseconds are divided by 1000 with integer division, so 95,400 ms is reported
        // as 95.
        MyApp.trackEvent("news_list_duration", "duration", (System.currentTimeMillis() - startTime) / 1000L);
    }
}
