/*
 * Lets the user pick one of four charge modes, numbered 0, 2, 3 and 5. Each mode is a clickable
 * row with a radio image, a check image and a detail panel. onCreate inflates the layout and
 * initViews finds the views, moves the back button below the status bar, wires the listeners and
 * marks the mode stored in ChargeModeManager; then loadAd asks AdManager to fill adContainer. A
 * click on a row clears every icon and panel through resetIcons, then either selects that mode and
 * stores a randomised boost level or, if the row was already open, just closes its panel.
 */
package com.fast.charge.pro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.appnext.ads.AdData;
import app.appnext.ads.AdListener2;
import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import java.util.Random;

/**
 * @Description: 充电模式
 */
public class FastChargeModeActivity extends ColorBarActivity implements View.OnClickListener {

    /**
     * Each mode has four matching views: the clickable row, its detail panel, a check image and a
     * radio image. The suffix Two, Three, Five or Zero matches the number passed to
     * ChargeModeManager.setMode.
     */
    private RelativeLayout modeTwoLayout;
    private RelativeLayout modeThreeLayout;
    private RelativeLayout modeFiveLayout;
    private RelativeLayout modeZeroLayout;
    private LinearLayout detailTwoLayout;
    private LinearLayout detailThreeLayout;
    private LinearLayout detailFiveLayout;
    private LinearLayout detailZeroLayout;
    private ImageView checkTwo;
    private ImageView checkThree;
    private ImageView checkFive;
    private ImageView checkZero;
    private ImageView radioTwo;
    private ImageView radioThree;
    private ImageView radioFive;
    private ImageView radioZero;
    /**
     * True while the matching detail panel is open; resetSelection keeps at most one of the four
     * true after a click. They all start false, so the first click on any row opens it, even when
     * that row is already the stored mode.
     */
    private boolean twoSelected;
    private boolean threeSelected;
    private boolean fiveSelected;
    private boolean zeroSelected;
    private RelativeLayout backButton;
    private RelativeLayout adContainer;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2);
        // initViews must run before loadAd, because buildAdRequest hands over adContainer, which
        // stays null until findViewById assigns it.
        initViews();
        loadAd();
    }

    private void initViews() {
        // onClick switches on the row ids mm, mr, mw and n2, so these must remain the ids of the
        // four clickable rows.
        modeTwoLayout = findViewById(R.id.mm);
        modeThreeLayout = findViewById(R.id.mr);
        modeFiveLayout = findViewById(R.id.mw);
        modeZeroLayout = findViewById(R.id.n2);
        detailTwoLayout = findViewById(R.id.mq);
        detailThreeLayout = findViewById(R.id.mv);
        detailFiveLayout = findViewById(R.id.n1);
        detailZeroLayout = findViewById(R.id.n6);
        radioTwo = findViewById(R.id.mn);
        radioThree = findViewById(R.id.ms);
        radioFive = findViewById(R.id.mx);
        radioZero = findViewById(R.id.n3);
        checkTwo = findViewById(R.id.mp);
        checkThree = findViewById(R.id.mu);
        checkFive = findViewById(R.id.mz);
        checkZero = findViewById(R.id.n5);
        rootLayout = findViewById(R.id.d6);
        adContainer = findViewById(R.id.eu);
        backButton = findViewById(R.id.it);


        rootLayout.setBackgroundDrawable(DrawableProvider.getBackground());
        //设置顶部安全区域间距
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
        // The cast above needs the back button's parent to be a RelativeLayout, otherwise it
        // throws ClassCastException; setLayoutParams then applies the changed margin.
        backLp.topMargin = ScreenUtil.getStatusBarHeight();
        backButton.setLayoutParams(backLp);

        setListeners();
        // showCurrentMode calls resetIcons, so every check, radio and detail view must have been
        // found above, or it throws NullPointerException.
        showCurrentMode();
    }

    private void loadAd() {
        LogUtil.log("qgl", "开始获取 charge mode 广告了");
        // The listener casts the untyped ad object to AdData and forwards it to local handlers,
        // which only log.
        AdManager.getInstance(this).loadAd(this, buildAdRequest("home_entrance"), new AdListener2() {
            @Override
            public void onFailed(Object adData, int code, String msg, Object extra) {
                handleFailed((AdData) adData, code, msg, extra);
            }

            @Override
            public void onLoaded(Object adData) {
                handleLoaded((AdData) adData);
            }

            public void handleLoaded(AdData adData) {
                LogUtil.log("  charge mode  广告获取成功了");
            }

            public void handleFailed(AdData adData, int code, String msg, Object extra) {
                // The base class's onFailed still runs before the log line, so its default failure
                // handling is kept.
                super.onFailed(adData, code, msg, extra);
                LogUtil.log("  charge mode  广告获取失败了  code=" + code + " msg=" + msg);
            }
        });
    }

    private AdManager.AdRequest buildAdRequest(String placementId) {
        Context appContext = AppContext.getContext();
        // The width is the screen width less 28: on a 1080-wide screen the request is 1052 by 250.
        // The binder maps each part of the native ad to a view id in the inflated ad layout. The
        // ad is placed in adContainer, and the application context is used rather than the
        // activity.
        return new AdManager.AdRequest.AdRequestBuilder(appContext, placementId)
                .setSize(ScreenUtil.getScreenWidth() - 28, 250)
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


    /**
     * Reads the stored mode and, after resetIcons has cleared all four, highlights only that
     * mode's radio; a value other than 0, 2, 3 or 5 leaves every radio reset. It sets no selected
     * flag and opens no panel, so all panels start closed.
     */
    private void showCurrentMode() {
        int currentMode = ChargeModeManager.getInstance().getMode();
        resetIcons();
        switch (currentMode) {
            case 0:
                radioZero.setImageResource(R.drawable.hk);
                break;
            case 2:
                radioTwo.setImageResource(R.drawable.hk);
                break;
            case 3:
                radioThree.setImageResource(R.drawable.hk);
                break;
            case 5:
                radioFive.setImageResource(R.drawable.hk);
                break;
        }
    }

    private void setListeners() {
        modeTwoLayout.setOnClickListener(this);
        modeThreeLayout.setOnClickListener(this);
        modeFiveLayout.setOnClickListener(this);
        modeZeroLayout.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is not routed through onClick; it only finishes the activity.
                finish();
            }
        });
    }

    /**
     * Every click starts with resetIcons, which hides all panels and clears every check and radio,
     * so each branch redraws only its own row. The radio is highlighted on both paths; the check
     * and the panel only when the row opens. Example: clicking the mode 3 row while mode 2 is open
     * clears twoSelected in resetSelection(3) and draws the mode 3 radio. Because threeSelected
     * was false, it stores mode 3 with a boost level from 40 to 59 and shows the mode 3 panel.
     */
    @Override
    public void onClick(View v) {
        resetIcons();
        switch (v.getId()) {
            case R.id.mm:
                resetSelection(2);
                radioTwo.setImageResource(R.drawable.hk);
                if (!twoSelected) {
                    boostCharge(30);
                    ChargeModeManager.getInstance().setMode(2);
                    checkTwo.setImageResource(R.drawable.gd);
                    twoSelected = true;
                    detailTwoLayout.setVisibility(View.VISIBLE);
                } else {
                    // A second click on an open row only closes its panel; the stored mode and
                    // boost level stay unchanged.
                    twoSelected = false;
                    detailTwoLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.mr:
                resetSelection(3);
                radioThree.setImageResource(R.drawable.hk);
                if (!threeSelected) {
                    boostCharge(40);
                    ChargeModeManager.getInstance().setMode(3);
                    checkThree.setImageResource(R.drawable.gd);
                    threeSelected = true;
                    detailThreeLayout.setVisibility(View.VISIBLE);
                } else {
                    threeSelected = false;
                    detailThreeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.mw:
                resetSelection(5);
                radioFive.setImageResource(R.drawable.hk);
                if (!fiveSelected) {
                    // Base 50 gives a stored boost level between 50 and 69.
                    boostCharge(50);
                    ChargeModeManager.getInstance().setMode(5);
                    checkFive.setImageResource(R.drawable.gd);
                    fiveSelected = true;
                    detailFiveLayout.setVisibility(View.VISIBLE);
                } else {
                    fiveSelected = false;
                    detailFiveLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.n2:
                resetSelection(0);
                radioZero.setImageResource(R.drawable.hk);
                if (!zeroSelected) {
                    // Mode 0 uses base 32, so its boost level falls between 32 and 51.
                    boostCharge(32);
                    ChargeModeManager.getInstance().setMode(0);
                    checkZero.setImageResource(R.drawable.gd);
                    zeroSelected = true;
                    detailZeroLayout.setVisibility(View.VISIBLE);
                } else {
                    zeroSelected = false;
                    detailZeroLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the base value plus a random offset in [0, 20).
     *
     * @param baseNum base value for the selected mode
     */
    public void boostCharge(int baseNum) {
        Random random = new Random();
        // nextInt(20) yields 0 to 19, so base 30 stores a level between 30 and 49; a new Random is
        // created on every call.
        int num = random.nextInt(20);
        ChargeModeManager.getInstance().setBoostLevel(baseNum + num);
    }

    /**
     * Clears the three flags other than the given mode's and leaves that one untouched, so onClick
     * can still tell whether the clicked row was already open. An unknown mode changes nothing.
     */
    private void resetSelection(int mode) {
        switch (mode) {
            case 0:
                twoSelected = false;
                threeSelected = false;
                fiveSelected = false;
                break;
            case 2:
                zeroSelected = false;
                threeSelected = false;
                fiveSelected = false;
                break;
            case 3:
                zeroSelected = false;
                twoSelected = false;
                fiveSelected = false;
                break;
            case 5:
                zeroSelected = false;
                threeSelected = false;
                twoSelected = false;
                break;
        }
    }

    /**
     * Puts all four rows in the unselected state: each check and radio gets its default image and
     * each detail panel is hidden. Callers redraw the chosen row afterwards.
     */
    private void resetIcons() {
        checkTwo.setImageResource(R.drawable.gb);
        checkThree.setImageResource(R.drawable.gb);
        checkFive.setImageResource(R.drawable.gb);
        checkZero.setImageResource(R.drawable.gb);

        radioTwo.setImageResource(R.drawable.hl);
        radioThree.setImageResource(R.drawable.hl);
        radioFive.setImageResource(R.drawable.hl);
        radioZero.setImageResource(R.drawable.hl);

        detailTwoLayout.setVisibility(View.GONE);
        detailThreeLayout.setVisibility(View.GONE);
        detailFiveLayout.setVisibility(View.GONE);
        detailZeroLayout.setVisibility(View.GONE);
    }
}
