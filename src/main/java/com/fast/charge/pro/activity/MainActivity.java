/*
 * Runs the home screen of a charging utility: it shows the battery level, the charge or use time
 * left, a pulsing icon and spinning rings, and a side drawer of settings and app actions. onCreate
 * inflates the views, wires the click handlers, registers a battery broadcast receiver and
 * preloads two ad placements. Each battery broadcast reaches the inner BatteryReceiver, which
 * rewrites the charging or discharging panel and swaps the running ring animator. onResume and
 * onPause start and stop the pulse animation, onDestroy unregisters the receiver and ends the
 * rings, and the update check runs an HTTP request off the main thread before it shows a dialog or
 * a snackbar.
 */
package com.fast.charge.pro.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charge.pro.bean.VersionBean;
import com.fast.charger.lite.R;
import com.google.gson.Gson;

import app.appnext.ads.AdLoader;
import app.appnext.ads.AdManager;
import app.appnext.ads.AppContext;
import app.appnext.ads.BatteryConstants;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.ChargeServiceManager;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.HttpClient;
import app.appnext.ads.LogUtil;
import app.appnext.ads.PowerUtils;
import app.appnext.ads.PromoDialog;
import app.appnext.ads.BackgroundExecutor;
import app.appnext.ads.ScreenUtil;
import app.appnext.ads.ConfirmDialog;

import pl.droidsonroids.gif.GifImageView;

/**
 * Also listens to ChargeServiceManager; it registers itself in onResume only when
 * PromoDialog.shouldShow() is true, and onUsageConfirmed is the callback it receives.
 */
public class MainActivity extends ColorBarActivity implements ChargeServiceManager.ChargeStateListener {
    private RelativeLayout headerLayout;
    private RelativeLayout cleanLayout;
    private LinearLayout menuButton;
    private DrawerLayout drawerLayout;
    private ImageView batteryIcon;
    private TextView statusTitle;
    private ImageView pulseIcon;
    private ValueAnimator pulseAnimator;
    private TextView percentText;
    private TextView dischargeHours;
    private TextView dischargeMinutes;
    private LinearLayout overlayLayout;
    private RelativeLayout cardLayout;
    private LinearLayout advancedSettingLayout;
    private LinearLayout shareLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout rateLayout;
    private LinearLayout updateLayout;
    private LinearLayout termsLayout;
    private LinearLayout batteryInfoLayout;
    private LinearLayout powerSettingLayout;
    private LinearLayout fastChargeModeLayout;
    private RelativeLayout dischargingInfoLayout;
    private RelativeLayout chargingInfoLayout;
    private TextView chargingHours;
    private TextView chargingMinutes;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so battery updates arrive
     * for the whole life of the activity and not only while it is visible.
     */
    private BatteryReceiver batteryReceiver;

    /**
     * Set together with chargeMinutes on every broadcast; they hold the last time estimate, which
     * is time to full while charging and time of use left otherwise.
     */
    private int chargeHours;
    private int chargeMinutes;

    private TextView chargeStatusText;

    /**
     * Filled by showUpdateDialog from the package manager; it stays 0, or keeps the last value
     * read, if that lookup fails.
     */
    private int currentVersionCode;

    /**
     * Set from the latest battery broadcast and passed to CleanActivity as the "isPlugged" extra;
     * it stays false until the first broadcast arrives.
     */
    private boolean isPlugged;
    private ImageView fastRingIcon;
    private ImageView midRingIcon;
    private ImageView fullRingIcon;
    /**
     * One infinite rotation animator per ring; the receiver ends all three before it starts a new
     * one, so at most one ring spins at a time.
     */
    private ValueAnimator fastRingAnimator;
    private ValueAnimator midRingAnimator;
    private ValueAnimator fullRingAnimator;
    private GifImageView giftGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApp.trackEvent("home_page_show", null, null);

        // The layout must be set before initViews, because every findViewById there looks up views
        // in this content.
        setContentView(R.layout.a8);

        // initViews must run before setClickListeners, since the listeners are attached to the
        // fields it fills.
        initViews();
        setClickListeners();

        // The views must exist before this call, because the battery-changed broadcast is sticky
        // and its current value can reach the receiver right after registration, which then writes
        // to them.
        registerBatteryReceiver();

        // Starts loading both ad placements early so they can be ready when they are needed later.
        loadAds();
    }

    /**
     * Requests two placements by key: "home_entrance" sized to the full screen width and 250 high,
     * and "back_int" with no size given; neither request passes a callback.
     */
    private void loadAds() {
        //首页广告
        AdManager.getInstance(this).loadAd(this,
                new AdManager.AdRequest.AdRequestBuilder(this, "home_entrance")
                        .setSize(ScreenUtil.getScreenWidth(), 250).build(), null);
        //返回广告插页
        AdManager.getInstance(this).loadAd(this,
                new AdManager.AdRequest.AdRequestBuilder(this, "back_int")
                        .build(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopPulseAnimation in onPause, so the pulse runs only while the screen is in
        // the foreground.
        startPulseAnimation();

        // Only when charging, the battery icon is picked from the charge mode; while discharging,
        // the icon is left to the receiver, which picks it from the level.
        if (PowerUtils.isCharging()) {
            int chargeId = ChargeModeManager.getInstance().getMode();
            // Modes 2, 3 and 5 each have their own icon, and any other mode falls back to a
            // default icon; the receiver handles these three modes the same way but has no
            // fallback.
            if (chargeId == 2) {
                batteryIcon.setImageResource(R.drawable.jw);
            } else if (chargeId == 3) {
                batteryIcon.setImageResource(R.drawable.jy);
            } else if (chargeId == 5) {
                batteryIcon.setImageResource(R.drawable.k0);
            } else {
                batteryIcon.setImageResource(R.drawable.hz);
            }
        }

        // Preloads the placement that the gift icon's click handler shows.
        AdLoader.getInstance().loadAd("gift_ad");

        // Only when the dialog is due, this activity becomes the manager's listener and the
        // manager is started, so onUsageConfirmed can only fire after this branch has run.
        if (PromoDialog.shouldShow()) {
            // The listener is set before start(), so a callback raised during start is not missed.
            ChargeServiceManager.getInstance(AppContext.getContext()).setListener(this);
            ChargeServiceManager.getInstance(AppContext.getContext()).start();

            PromoDialog dialog = new PromoDialog(this);
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the pulse and drops the reference, so the next onResume builds a fresh animator.
        stopPulseAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here, at the end of the lifecycle, mirrors the registration in onCreate;
        // failures are only logged.
        unregisterBatteryReceiver();
        // The ring animators repeat without end, so they are ended with the screen.
        if (fastRingAnimator != null && fastRingAnimator.isRunning()) {
            fastRingAnimator.end();
        }
        if (midRingAnimator != null && midRingAnimator.isRunning()) {
            midRingAnimator.end();
        }
        if (fullRingAnimator != null && fullRingAnimator.isRunning()) {
            fullRingAnimator.end();
        }
    }

    /**
     * Binds every view field by id and applies the header and card backgrounds; the gift icon gets
     * its click handler here rather than in setClickListeners.
     */
    private void initViews() {
        headerLayout = findViewById(R.id.d6);
        cleanLayout = findViewById(R.id.f9);

        headerLayout.setBackgroundDrawable(DrawableProvider.getHeaderBackground());

        menuButton = findViewById(R.id.f7);
        drawerLayout = findViewById(R.id.f6);

        // Shifts the drawer down by the status bar height, so the drawer content starts below the
        // status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight();
        drawerLayout.setLayoutParams(layoutParams);

        batteryIcon = findViewById(R.id.f_);
        statusTitle = findViewById(R.id.fa);
        pulseIcon = findViewById(R.id.fb);
        percentText = findViewById(R.id.fe);
        dischargeHours = findViewById(R.id.ff);
        dischargeMinutes = findViewById(R.id.fg);
        overlayLayout = findViewById(R.id.g0);
        cardLayout = findViewById(R.id.g1);

        cardLayout.setBackgroundDrawable(DrawableProvider.getCardBackground());

        advancedSettingLayout = findViewById(R.id.g3);
        shareLayout = findViewById(R.id.g4);
        feedbackLayout = findViewById(R.id.g5);
        rateLayout = findViewById(R.id.g6);
        updateLayout = findViewById(R.id.g9);
        termsLayout = findViewById(R.id.g_);

        batteryInfoLayout = findViewById(R.id.fx);
        powerSettingLayout = findViewById(R.id.fy);
        fastChargeModeLayout = findViewById(R.id.fz);

        dischargingInfoLayout = findViewById(R.id.fc);
        chargingInfoLayout = findViewById(R.id.fh);
        chargingHours = findViewById(R.id.fj);
        chargingMinutes = findViewById(R.id.fk);
        indicator1 = findViewById(R.id.fm);
        indicator2 = findViewById(R.id.fo);
        indicator3 = findViewById(R.id.fp);
        indicator4 = findViewById(R.id.fr);
        indicator5 = findViewById(R.id.fs);

        chargeStatusText = findViewById(R.id.fd);

        fastRingIcon = findViewById(R.id.fn);
        midRingIcon = findViewById(R.id.fq);
        fullRingIcon = findViewById(R.id.ft);

        giftGif = findViewById(R.id.f8);
        giftGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color string from resources gets a "#" prefix so Color.parseColor can read
                // it; an entry that is not a valid color makes parseColor throw.
                AdLoader.getInstance().showAd("gift_ad", Color.parseColor("#" + getString(R.string.e2)), 2000L);
            }
        });
    }


    /**
     * Attaches all click and touch handlers; most of them log an event and open another activity,
     * and the drawer items share, rate, check for updates or open the terms.
     */
    private void setClickListeners() {
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApp.trackEvent("home_button_click", null, null);

                Intent intent = new Intent(MainActivity.this, CleanActivity.class);
                // Passes the plug state from the latest battery broadcast to the next screen;
                // before any broadcast it is false.
                intent.putExtra("isPlugged", isPlugged);
                startActivity(intent);

            }
        });

        batteryInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_info_click", null, null);

                Intent intent = new Intent(MainActivity.this, BatteryInformationActivity.class);
                startActivity(intent);
            }
        });

        powerSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("home_power_click", null, null);

                Intent intent = new Intent(MainActivity.this, PowerSettingActivity.class);
                startActivity(intent);
            }
        });

        fastChargeModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other home events, this one is sent with a "status" label and a value
                // of 0.
                MyApp.trackEvent("mode_button_click", "status", 0L);
                Intent intent = new Intent(MainActivity.this, FastChargeModeActivity.class);
                startActivity(intent);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the left drawer: a tap closes it if it is open and opens it otherwise.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });


        // Consume touches so they don't reach the views below the drawer
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        advancedSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AdvanceSettingActivity.class);
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });


        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });


        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarket();
            }
        });


        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForUpdate();
            }
        });


        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a share text that names the app twice and ends with a store link for this package,
     * then lets the user pick the target app from a chooser.
     */
    private void shareApp() {
        StringBuilder builder = new StringBuilder();
        builder.append("Checkout ").append(getResources().getString(R.string.as)).
                append(", the free app for save your battery with ").
                append(getResources().getString(R.string.as))
                .append(". ")
                .append("https://play.google.com/store/apps/details?id=")
                .append(getPackageName());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        // The chooser title uses the same app-name string as the message body.
        startActivity(Intent.createChooser(intent, "share " + getResources().getString(R.string.as)));
    }

    /**
     * Tries the market scheme first, so an installed store app opens the listing; if no activity
     * handles it, ActivityNotFoundException switches to the web page of the same listing.
     */
    private void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback call is outside the try, so an exception here is not caught.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    //更新
    private void checkForUpdate() {
        // The request is started from a background task so the network work stays off the main
        // thread; the shown code does not prove which thread the callback runs on.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().get("http://updates.example/apps/update?chl=GP&pack=" + getPackageName(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String content) {
                        // A status of 0 or an empty body counts as a failure, and both show the
                        // same snackbar as a parse error.
                        if (statusCode != 0 && !TextUtils.isEmpty(content)) {
                            try {
                                LogUtil.log(content + "version");
                                Gson gson = new Gson();
                                VersionBean versionBean = gson.fromJson(content, VersionBean.class);
                                // The body's own ret field must be 200; any other value shows the
                                // failure message with white, centered text, and only 200 leads on
                                // to the version check.
                                if (versionBean.ret != 200) {
                                    LogUtil.log("versionret:" + versionBean.ret);
                                    Snackbar snackbar = Snackbar.make(getRootLayout(), getResources().getString(R.string.es), Snackbar.LENGTH_SHORT);
                                    View view = snackbar.getView();
                                    // Looks up the snackbar's text view by the support library id
                                    // so its color and alignment can be changed.
                                    TextView tv = view.findViewById(android.support.design.R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setGravity(Gravity.CENTER);
                                    snackbar.show();
                                } else {
                                    // When the body holds ret 200, its msg field carries the
                                    // server's version code and is passed on as an int.
                                    LogUtil.log("version", "bean.msg:" + versionBean.msg);
                                    showUpdateDialog(versionBean.msg);
                                }
                            } catch (Exception e) {
                                // Any exception in parsing or reading the bean, such as a null
                                // bean from an empty JSON body, ends here with the same message
                                // but no text styling.
                                Snackbar.make(getRootLayout(), getResources().getString(R.string.es), Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            // Shown when the HTTP status is 0 or the content is empty.
                            Snackbar snackbar = Snackbar.make(getRootLayout(), getResources().getString(R.string.es), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares the installed version code with the server's and offers an update only when the
     * server's is strictly higher; for example, installed 12 against server 13 opens the dialog,
     * while 13 against 13 shows the up-to-date snackbar.
     */
    private void showUpdateDialog(final int serverVersion) {
        try {
            // If the package is not found, the exception is printed and the comparison uses
            // whatever currentVersionCode already held.
            currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.log("version", "versionCode:" + currentVersionCode);
        LogUtil.log("version", "serverVersion:" + serverVersion);
        if (currentVersionCode < serverVersion) {
            LogUtil.log("version", "versionCode2:" + currentVersionCode);
            LogUtil.log("version", "serverVersion2:" + serverVersion);
            // Confirm dismisses the dialog and opens the store listing; cancel only dismisses it.
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openMarket();
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The window size is set in dp converted to pixels before show, giving a 306 by 176 dp
            // dialog.
            dialog.getWindow().setLayout(ScreenUtil.dpToPx(306), ScreenUtil.dpToPx(176));
            dialog.show();
        } else {
            LogUtil.log("version", "versionCode1:" + currentVersionCode);
            LogUtil.log("version", "serverVersion1:" + serverVersion);
            // Reached when the installed version is equal to or newer than the server's.
            Snackbar snackbar = Snackbar.make(getRootLayout(), getResources().getString(R.string.hy), Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            TextView tv = view.findViewById(android.support.design.R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            snackbar.show();
        }
    }

    /**
     * Listens only for ACTION_BATTERY_CHANGED; if registration throws, the error is logged and the
     * screen runs without battery updates.
     */
    private void registerBatteryReceiver() {
        try {
            LogUtil.info("  注册电量变化广播 ");
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // The receiver is registered on the activity context, so it must be unregistered
            // before the activity goes away, which onDestroy does.
            registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            LogUtil.info("  注册电量变化广播 失败了 " + e.getMessage());
        }
    }

    /**
     * Catching here also covers the case where registration failed earlier and there is no
     * registered receiver to remove.
     */
    private void unregisterBatteryReceiver() {
        try {
            LogUtil.info("  取消电量广播 ");
            this.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            LogUtil.info("  取消电量广播 失败了" + e.getMessage());
        }
    }

    /**
     * Ends any running pulse first, so repeated resumes never leave two animators driving the same
     * view.
     */
    private void startPulseAnimation() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            stopPulseAnimation();
        }
        // Scales the icon from 1.0 to 1.2 in one second, on both axes together.
        pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.2f).setDuration(1000);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                pulseIcon.setScaleX(value);
                pulseIcon.setScaleY(value);
            }
        });
        pulseAnimator.setInterpolator(new DecelerateInterpolator());
        // Repeats without end, so only stopPulseAnimation (from onPause) stops it.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    /**
     * Calling end() jumps to the final value, so the icon is left at 1.2 scale; the null check
     * makes a second call harmless.
     */
    private void stopPulseAnimation() {
        if (pulseAnimator != null) {
            pulseAnimator.end();
            pulseAnimator = null;
        }
    }

    @Override
    public void onUsageConfirmed(int i) {
        // Posts to the main looper so the UI work and the activity start run on the main thread,
        // whatever thread delivers the callback.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                MyApp.trackEvent("usage_confirm", "status", 0L);

                try {
                    // Stop and release run inside one try, so if stop throws, release is skipped
                    // and the error is only logged.
                    ChargeServiceManager.getInstance(AppContext.getContext()).stop();
                    ChargeServiceManager.getInstance(AppContext.getContext()).release();
                } catch (Exception e) {
                    LogUtil.error(e);
                }

                Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
                // With CLEAR_TOP, any activities above an existing MainActivity in the task are
                // cleared and the user returns to the home screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * A non-static inner class, so it can write this activity's views and fields directly; each
     * broadcast repaints either the charging panel or the discharging panel.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Charging state comes from PowerUtils rather than from this intent, while the level
            // and scale come from the intent's extras.
            final boolean isCharging = PowerUtils.isCharging();

            LogUtil.info("dbg 电量变化广播来了");
            Bundle bundle = intent.getExtras();
            int current = bundle.getInt("level");// 当前电量
            int total = bundle.getInt("scale");// 总电量
            // Converts level and scale to a whole percent, truncated toward zero; for example,
            // level 50 on scale 100 gives 0.5 × 100 = 50.
            final int percent = (int) (((float) current / total) * 100);
            // The charging branch shows the time-to-full panel and one ring chosen by level; the
            // else branch shows the time-of-use panel and hides all rings.
            if (isCharging) {
                isPlugged = true;

                // Sets the icon only for modes 2, 3 and 5; for any other mode the icon keeps
                // whatever was set before.
                int id = ChargeModeManager.getInstance().getMode();
                if (id == 2) {
                    batteryIcon.setImageResource(R.drawable.jw);
                } else if (id == 3) {
                    batteryIcon.setImageResource(R.drawable.jy);
                } else if (id == 5) {
                    batteryIcon.setImageResource(R.drawable.k0);
                }
                statusTitle.setText("Fast Charger");
                dischargingInfoLayout.setVisibility(View.GONE);
                chargingInfoLayout.setVisibility(View.VISIBLE);

                // Time to full grows with the percent still missing; for example, at 50 percent
                // the estimate is 50 times BatteryConstants.CHARGE_MINUTES_PER_PERCENT, cast down
                // to whole minutes.
                int minutes = (int) ((100 - percent) * BatteryConstants.CHARGE_MINUTES_PER_PERCENT);
                // Under an hour, hours show as "00" and minutes are padded to two digits, so 7
                // minutes reads "00" and "07".
                if (minutes < 60) {
                    chargingHours.setText("00");
                    if (minutes < 10) {
                        chargingMinutes.setText("0" + minutes);
                    } else {
                        chargingMinutes.setText(minutes + "");
                    }

                    chargeHours = 0;
                    chargeMinutes = minutes;
                } else {
                    // Splits the estimate into hours and minutes; for example, 75 minutes gives 1
                    // hour and 15 minutes, shown as "01" and "15".
                    int hours = minutes / 60;
                    int minute = minutes % 60;

                    // The hour text is always prefixed with "0", with no check on how many digits
                    // the hour has.
                    chargingHours.setText("0" + hours);

                    if (minute < 10) {
                        chargingMinutes.setText("0" + minute);
                    } else {
                        chargingMinutes.setText(minute + "");
                    }

                    chargeHours = hours;
                    chargeMinutes = minute;
                }

                // Picks the ring by level: below 80 percent the fast ring, from 80 to 98 the
                // middle ring, and 99 or more the full ring; the five indicator images change with
                // the same bands.
                if (percent < 80) {
                    indicator1.setImageResource(R.drawable.jp);
                    indicator2.setImageResource(R.drawable.j7);
                    indicator3.setImageResource(R.drawable.jo);
                    indicator4.setImageResource(R.drawable.j8);
                    indicator5.setImageResource(R.drawable.jr);

                    fastRingIcon.setVisibility(View.VISIBLE);
                    midRingIcon.setVisibility(View.GONE);
                    fullRingIcon.setVisibility(View.GONE);

                    // Every running ring animator is ended before a new one is made, because each
                    // broadcast builds a fresh animator and the old infinite ones would otherwise
                    // keep running.
                    if (fastRingAnimator != null) {
                        if (fastRingAnimator.isRunning()) {
                            fastRingAnimator.end();
                        }
                    }
                    if (midRingAnimator != null) {
                        if (midRingAnimator.isRunning()) {
                            midRingAnimator.end();
                        }
                    }
                    if (fullRingAnimator != null) {
                        if (fullRingAnimator.isRunning()) {
                            fullRingAnimator.end();
                        }
                    }

                    // One full turn from 0 to 360 degrees each second at constant speed, repeated
                    // until ended here or in onDestroy.
                    fastRingAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
                    fastRingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            fastRingIcon.setRotation(value);
                        }
                    });
                    fastRingAnimator.setInterpolator(new LinearInterpolator());
                    fastRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    fastRingAnimator.start();

                } else if (percent < 99) {
                    // For levels from 80 to 98, the third and fourth indicators change and the
                    // middle ring is the only one shown.
                    indicator1.setImageResource(R.drawable.jp);
                    indicator2.setImageResource(R.drawable.j7);
                    indicator3.setImageResource(R.drawable.jn);
                    indicator4.setImageResource(R.drawable.j7);
                    indicator5.setImageResource(R.drawable.jr);

                    fastRingIcon.setVisibility(View.GONE);
                    midRingIcon.setVisibility(View.VISIBLE);
                    fullRingIcon.setVisibility(View.GONE);

                    if (fastRingAnimator != null) {
                        if (fastRingAnimator.isRunning()) {
                            fastRingAnimator.end();
                        }
                    }
                    if (midRingAnimator != null) {
                        if (midRingAnimator.isRunning()) {
                            midRingAnimator.end();
                        }
                    }
                    if (fullRingAnimator != null) {
                        if (fullRingAnimator.isRunning()) {
                            fullRingAnimator.end();
                        }
                    }

                    // Same spin as the fast ring, applied to the middle ring's view.
                    midRingAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
                    midRingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            midRingIcon.setRotation(value);
                        }
                    });
                    midRingAnimator.setInterpolator(new LinearInterpolator());
                    midRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    midRingAnimator.start();

                } else {
                    // For 99 percent and above, only the fifth indicator differs from the 80–98
                    // band, and the full ring is the only one shown.
                    indicator1.setImageResource(R.drawable.jp);
                    indicator2.setImageResource(R.drawable.j7);
                    indicator3.setImageResource(R.drawable.jn);
                    indicator4.setImageResource(R.drawable.j7);
                    indicator5.setImageResource(R.drawable.jq);

                    fastRingIcon.setVisibility(View.GONE);
                    midRingIcon.setVisibility(View.GONE);
                    fullRingIcon.setVisibility(View.VISIBLE);

                    if (fastRingAnimator != null) {
                        if (fastRingAnimator.isRunning()) {
                            fastRingAnimator.end();
                        }
                    }
                    if (midRingAnimator != null) {
                        if (midRingAnimator.isRunning()) {
                            midRingAnimator.end();
                        }
                    }
                    if (fullRingAnimator != null) {
                        if (fullRingAnimator.isRunning()) {
                            fullRingAnimator.end();
                        }
                    }

                    // Same one-turn-per-second spin, applied to the full ring's view.
                    fullRingAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
                    fullRingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            fullRingIcon.setRotation(value);
                        }
                    });
                    fullRingAnimator.setInterpolator(new LinearInterpolator());
                    fullRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    fullRingAnimator.start();

                }
            } else {
                // Not charging: every ring is hidden and every running ring animator is ended, so
                // no rotation keeps running behind the discharging panel.
                fastRingIcon.setVisibility(View.GONE);
                midRingIcon.setVisibility(View.GONE);
                fullRingIcon.setVisibility(View.GONE);

                if (fastRingAnimator != null) {
                    if (fastRingAnimator.isRunning()) {
                        fastRingAnimator.end();
                    }
                }
                if (midRingAnimator != null) {
                    if (midRingAnimator.isRunning()) {
                        midRingAnimator.end();
                    }
                }
                if (fullRingAnimator != null) {
                    if (fullRingAnimator.isRunning()) {
                        fullRingAnimator.end();
                    }
                }

                // Picks the battery icon by quarter of charge: up to 25, 26 to 50, 51 to 75, and
                // above 75 percent.
                if (percent <= 25) {
                    batteryIcon.setImageResource(R.drawable.gw);
                } else if (percent <= 50) {
                    batteryIcon.setImageResource(R.drawable.gu);
                } else if (percent <= 75) {
                    batteryIcon.setImageResource(R.drawable.gv);
                } else {
                    batteryIcon.setImageResource(R.drawable.gt);
                }


                dischargingInfoLayout.setVisibility(View.VISIBLE);
                chargingInfoLayout.setVisibility(View.GONE);
                statusTitle.setText(getString(R.string.f1));
                // The percent text is only updated on this branch; while charging it keeps the
                // last value written here.
                percentText.setText(percent + "");

                long nowTime = System.currentTimeMillis();
                long lastChargeTime = ChargeModeManager.getInstance().getLastChargeTime();
                // Compares against five minutes (5 × 60 × 1000 = 300000 ms) since the last
                // recorded charge time to choose between the two status strings.
                if (nowTime - lastChargeTime > 5 * 60 * 1000) {
                    chargeStatusText.setText(getString(R.string.dt));
                } else {
                    chargeStatusText.setText(getString(R.string.du));
                }

                // Time of use left is proportional to the current percent; for example, at 50
                // percent it is 50 times BatteryConstants.USE_MINUTES_PER_PERCENT, cast down to
                // whole minutes.
                int minutes = (int) (percent * BatteryConstants.USE_MINUTES_PER_PERCENT);
                if (minutes < 60) {
                    dischargeHours.setText("00");
                    // Unlike the charging panel, these values are not zero-padded, so 7 minutes
                    // reads "7".
                    dischargeMinutes.setText(minutes + "");

                    chargeHours = 0;
                    chargeMinutes = minutes;
                } else {
                    int hours = minutes / 60;
                    int minute = minutes % 60;

                    dischargeHours.setText(hours + "");
                    dischargeMinutes.setText(minute + "");

                    chargeHours = hours;
                    chargeMinutes = minute;
                }
                // Cleared only after the discharging panel is filled; it is set back to true on
                // the next broadcast taken while charging.
                isPlugged = false;
            }
        }
    }
}
