/*
 * Shows a transparent screen with an estimated time, computed as battery level times a fixed rate,
 * plus a tip containing a random number. It also loads a native popup ad as soon as the screen is
 * created. Tapping the restore button starts a 2-second flip from the front card to the back card
 * and, at the same moment, loads a second ad into a container on the back card. When the flip
 * ends, a tick view animates and then glides to the top-left while shrinking. When that shrink
 * finishes, the result text and layout appear. Page tracking is started in onCreate and stopped in
 * onDestroy, and four menu views share the activity's own onClick.
 */
package com.fast.charge.pro.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.TransparentActivity;
import com.fast.charge.pro.view.TickView;
import com.fast.charger.lite.R;

import java.util.Random;

import app.appnext.ads.AdData;
import app.appnext.ads.AdListener2;
import app.appnext.ads.AdManager;
import app.appnext.ads.NativeAdViewBinder;
import app.appnext.ads.BatteryConstants;
import app.appnext.ads.MarketHelper;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.PowerUtils;
import app.appnext.ads.AppContext;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;
import common.PageTracker;
import common.FlipAnimator;

/**
 * The activity itself is the click listener for the four menu views (back, share, feedback, rate),
 * while the close and restore buttons use their own anonymous listeners.
 */
public class PowerDisconnectActivity extends TransparentActivity implements View.OnClickListener {

    private ImageView closeButton;
    private TextView minutesText, secondsText, tipText, restoreButton;
    /**
     * The parent of the two cards; the flip animator turns its children, and setupFlipCamera sets
     * its camera distance.
     */
    private RelativeLayout flipLayout;
    private RelativeLayout popupAdContainer;
    /**
     * Starts invisible, and the restore click rotates it 180 degrees on Y before the flip, so only
     * the front card is seen until the flip runs.
     */
    private RelativeLayout backCard;
    private RelativeLayout frontCard;
    private LinearLayout backLayout;
    private TextView shareText, feedbackText, rateText;
    /**
     * Receives the ad requested by loadRestoreAd, which is only issued after the restore button is
     * tapped.
     */
    private RelativeLayout restoreAdContainer;
    /**
     * Hidden in initViews and shown only when the shrink animation in moveTickViewTop ends,
     * together with resultLayout.
     */
    private TextView resultText;

    private RelativeLayout resultLayout;
    /**
     * Runs the tick animation after the flip; its onTickEnd callback starts moveTickViewTop.
     */
    private TickView tickView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature must be requested before any content view is set, so this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Paired with PageTracker.onPageStop in onDestroy, using the same class name as the key.
        PageTracker.onPageStart(getClass().getName());
        setContentView(R.layout.ad);
        // Must run before the calls below, because each of them reads view fields that initViews
        // assigns.
        initViews();
        showRestoreTime();
        setupClickListeners();
        setupMenuListeners();
        loadPopupAd();

        // The camera distance is set here, once, before any flip can be triggered by the restore
        // button.
        setupFlipCamera();
        MyApp.trackEvent("restore_page_show",null,null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the tracking session that onCreate opened under the same page name.
        PageTracker.onPageStop(getClass().getName());
    }

    private void initViews() {
        closeButton = findViewById(R.id.h_);
        minutesText = findViewById(R.id.dx);
        secondsText = findViewById(R.id.dy);
        tipText = findViewById(R.id.dc);
        restoreButton = findViewById(R.id.hb);
        flipLayout = findViewById(R.id.d6);
        popupAdContainer = findViewById(R.id.hc);
        backCard = findViewById(R.id.hd);
        backCard.setBackgroundDrawable(DrawableProvider.getBackground());
        backCard.setVisibility(View.INVISIBLE);


        frontCard = findViewById(R.id.h8);
        restoreAdContainer = findViewById(R.id.hf);
        backLayout = findViewById(R.id.dq);
        // Pushes the back/menu row down by the status bar height so it sits below the bar; the
        // cast fails with a ClassCastException if the row's parent is not a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight();
        backLayout.setLayoutParams(layoutParams);
        shareText = findViewById(R.id.hi);
        feedbackText = findViewById(R.id.ez);
        rateText = findViewById(R.id.f0);
        resultText = findViewById(R.id.he);
        // Stays invisible until moveTickViewTop finishes its scale animation.
        resultText.setVisibility(View.INVISIBLE);

        resultLayout = findViewById(R.id.er);
        resultLayout.setVisibility(View.INVISIBLE);
        tickView = findViewById(R.id.el);

    }

    /**
     * Requests the popup ad for placement "restore_popup"; the ad is rendered into
     * popupAdContainer by the request's view binder, and both outcomes are only logged.
     */
    private void loadPopupAd() {
        LogUtil.log("devA", "开始获取 拔电弹框 广告了");
        AdManager adManager = AdManager.getInstance(this);
        final AdManager.AdRequest adRequest = buildAdRequest("restore_popup");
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
                LogUtil.log("拔电弹框 广告获取成功了");
            }

            public void logFailed(AdData ad, int errorCode, String errorMsg, Object state) {
                // On failure the base listener's onFailed still runs before logging, while on
                // success only the log line runs.
                super.onFailed(ad, errorCode, errorMsg, state);
                LogUtil.log("拔电弹框 广告获取失败了  code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    /**
     * Builds a 320 by 250 request bound to popupAdContainer, with a binder that maps each ad part
     * (title, description, icon, call to action, rating, media, ad choices, privacy view, extra)
     * to an id inside layout bs.
     */
    private AdManager.AdRequest buildAdRequest(String position) {
        Context context = AppContext.getContext();
        return new AdManager.AdRequest.AdRequestBuilder(context, position)
                .setSize(320, 250)
                .setContainer(popupAdContainer)
                .setViewBinder(new NativeAdViewBinder(context)
                        .setLayout(R.layout.bs)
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


    private void showRestoreTime() {
        // The product is truncated to whole seconds by the int cast; for example, a product of
        // 754.9 becomes 754, which the else branch shows as "12" minutes and "34" seconds.
        int restoreSeconds = (int) (PowerUtils.getBatteryLevel() * BatteryConstants.CHARGE_TIME_RATE);
        // Under a minute, the minutes read "00" and the seconds are zero-padded to two digits, so
        // 7 shows as "07".
        if (restoreSeconds < 60) {
            minutesText.setText("00");
            secondsText.setText((restoreSeconds < 10 ? "0" : "") + restoreSeconds);
        } else {
            // Minutes have no upper cap, so 6000 seconds shows as "100" minutes, a three-digit
            // value.
            int mins = restoreSeconds / 60;
            int sec = restoreSeconds % 60;

            if (mins < 10) {
                minutesText.setText("0" + mins);
            } else {
                minutesText.setText("" + mins);
            }
            if (sec < 10) {
                secondsText.setText("0" + sec);
            } else {
                secondsText.setText("" + sec);
            }

        }

        // nextInt(20) gives 0 to 19, so the number placed between the two strings is always in the
        // range 20 to 39.
        tipText.setText(getString(R.string.ds) + " " + (new Random().nextInt(20) + 20) + " " + getString(R.string.dr));
    }

    private void setupClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        //点击后翻转卡片
        restoreButton.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     MyApp.trackEvent("restore_button_click",null,null);
                                     // The back card is turned 180 degrees around Y first, so that
                                     // once the flip rotates the pair it faces the viewer instead
                                     // of showing mirrored.
                                     backCard.setRotationY(180);
                                     // The card ids passed here are the same views as frontCard
                                     // (h8) and backCard (hd).
                                     FlipAnimator flipAnimator = new FlipAnimator.Builder(flipLayout)
                                             .setCardIds(R.id.h8, R.id.hd)
                                             .setMode(2)
                                             .setScale(1.0f)
                                             .build();

                                     flipAnimator.setInteractive(false);
                                     // Turns the cards by -180 degrees over 2000 ms; the tick
                                     // sequence is chained from this animation's end callback.
                                     flipAnimator.animate(2, -180.0f, 2000, new AnimatorListenerAdapter() {
                                         @Override
                                         public void onAnimationEnd(Animator animation) {
                                             super.onAnimationEnd(animation);

                                             tickView.setVisibility(View.VISIBLE);
                                             tickView.start();

                                             // onTickEnd is the link to the next step: it moves
                                             // and shrinks the tick, and that in turn reveals the
                                             // results.
                                             tickView.setListener(new TickView.Listener() {

                                                 @Override
                                                 public void onTickStart() {

                                                 }

                                                 @Override
                                                 public void onTickEnd() {
                                                     moveTickViewTop(tickView);
                                                 }
                                             });
                                         }
                                     });

                                     // This runs at click time, so the ad loads in parallel with
                                     // the flip rather than after it, and each tap issues a new
                                     // request.
                                     loadRestoreAd();
                                 }
                             }
        );
    }

    /**
     * Starts three independent 1000 ms animators together: y from its current value to 0, x to 20
     * dp, and scale from 1 to 0.5. Only the scale animator reveals the results at its end, which
     * lines up with the other two because all durations are equal. For example, a view at y = 600
     * rises 600 px in one second.
     */
    public void moveTickViewTop(final View view) {


        float yPos = view.getY();
        ValueAnimator animator = ValueAnimator.ofFloat(yPos, 0).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                view.setY(value);
            }
        });

        animator.start();

        // ScreenUtil.dpToPx converts the 20 dp target into the pixel units that setX expects.
        ValueAnimator xAnimator = ValueAnimator.ofFloat(view.getX(), ScreenUtil.dpToPx(20.0f)).setDuration(1000);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                view.setX(value);
            }
        });
        xAnimator.start();

        // Scaling uses the view's pivot, which by default is its center, so the tick shrinks
        // around its middle while it moves.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1,0.5f).setDuration(1000);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value= (float) valueAnimator.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resultText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
            }
        });
        scaleAnimator.start();

    }

    /**
     * Same flow as loadPopupAd but for placement "restore_page", rendered into restoreAdContainer
     * on the back card.
     */
    private void loadRestoreAd() {
        LogUtil.log("devA", "开始获取 restore 广告了");
        AdManager adManager = AdManager.getInstance(this);
        final AdManager.AdRequest adRequest = buildRestoreAdRequest("restore_page");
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
                LogUtil.log("  restore  广告获取成功了");
            }

            public void logFailed(AdData ad, int errorCode, String errorMsg, Object state) {
                super.onFailed(ad, errorCode, errorMsg, state);
                LogUtil.log("  restore  广告获取失败了  code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    /**
     * Sizes the ad to the screen width minus 30 with a height of 250, and binds it through layout
     * br instead of bs, using the same child ids.
     */
    private AdManager.AdRequest buildRestoreAdRequest(String position) {
        Context context = AppContext.getContext();
        return new AdManager.AdRequest.AdRequestBuilder(context, position)
                .setSize(ScreenUtil.getScreenWidth() - 30,250)
                .setContainer(restoreAdContainer)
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


    //翻转特效
    private void setupFlipCamera() {
        // setCameraDistance takes pixels, so the distance is scaled by density (at density 3.0 it
        // is 30000 px); a large distance keeps the 3D flip from looking strongly distorted.
        float cameraDistance = 10000 * getResources().getDisplayMetrics().density;
        flipLayout.setCameraDistance(cameraDistance);
    }


    private void setupMenuListeners() {
        backLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        rateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.dq:
                finish();
                break;
            case R.id.hi:
                shareApp();

                break;
            case R.id.ez:

                startActivity(new Intent(PowerDisconnectActivity.this,FeedBackActivity.class));
                break;
            case R.id.f0:

                MarketHelper.openStore();

                break;
        }
    }


    /**
     * 软件分享
     */
    public void shareApp() {
        // Any exception while building or starting the share chooser is caught and only logged, so
        // the screen stays open.
        try {
            Intent shareIntent = new Intent();
            // NEW_TASK lets the chooser start as a separate task.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The plain-text message repeats the app name string and ends with a store link built
            // from this package's name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Checkout " + getResources().getString(R.string.as)
                    + ", the free app for save your battery with " + getResources().getString(R.string.as) + ". "
                    + "https://play.google.com/store/apps/details?id=" + getPackageName());

            startActivity(Intent.createChooser(shareIntent, "share " + getResources().getString(R.string.as)));
        } catch (Exception e) {
            LogUtil.error("devB", "e: " + e.getLocalizedMessage());
        }
    }
}
