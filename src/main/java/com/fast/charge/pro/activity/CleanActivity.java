/*
 * Runs a timed optimization screen. After the first window focus it spins two rotations and plays
 * a circle scan, optionally animates three panels of app icons, then cycles ten status messages.
 * It then moves the hour and minute counters by a random number of minutes and opens a result
 * screen. The starting time is the battery level times a minutes-per-percent constant: while
 * charging the remaining charge time counts down by 10 to 19 minutes, otherwise the remaining use
 * time counts up by 20 to 58. The countdown setup methods fill the shared minuteValues,
 * overflowMinuteValues and hourValues lists and post a message code; the handler walks those lists
 * every 300 ms and moves to the next stage when it reads past a list's end. finishAndNavigate
 * applies system settings for the current charge mode and starts the plugged or unplugged result
 * activity, unless the activity is paused, in which case onResume repeats the call.
 */
package com.fast.charge.pro.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charge.pro.bean.AppEntity;
import com.fast.charge.pro.view.AutoVerticalScrollTextView;
import com.fast.charge.pro.view.CleanCircleView;
import com.fast.charger.lite.R;

import java.util.ArrayList;
import java.util.Random;

import app.appnext.ads.BatteryConstants;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.MarketHelper;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.PowerUtils;
import util.PowerModeSettings;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

/**
 * The code depends on this call order: onCreate binds views and shows the starting time; the first
 * focus gain starts the rotations and the circle scan; the scan callback leads to the panel
 * animations or straight to showFinishedState; handler code 4 then calls runCountdown.
 */
public class CleanActivity extends ColorBarActivity {


    /**
     * Read once in onCreate. It picks the charge or use formula, the count direction, the title
     * and which result activity opens, even if the plug state changes during the run.
     */
    private boolean isCharging;
    /**
     * True from onPause until onResume; finishAndNavigate only saves, changes settings and
     * navigates while this is false.
     */
    private boolean isPaused;
    /**
     * Battery level read in showInitialNumbers; the countdown math and both result intents use
     * this same value.
     */
    private int percent;
    /**
     * Minutes removed or added by the countdown and passed to the result screen; 0 when the
     * countdown is skipped because the change would go below zero or past 24 hours.
     */
    private int randomTime;
    /**
     * Next entry of messages for handler code 4; showFinishedState resets it to 0.
     */
    private int messageIndex;

    /**
     * Endless rotation of scanIcon, started on the first focus gain and cancelled by
     * finishAndNavigate.
     */
    private ValueAnimator scanAnimator;
    /**
     * Endless rotation of circleView, created only after the circle scan finishes; onResume treats
     * a non-null instance that is not running as a run that ended while paused.
     */
    private ValueAnimator circleAnimator;
    private RelativeLayout rootLayout;
    private ImageView scanIcon;
    private LinearLayout backLayout;
    private CleanCircleView circleView;
    private AutoVerticalScrollTextView minuteText;
    private AutoVerticalScrollTextView hourText;
    private TextView titleText;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView messageText;
    private LinearLayout bottomLayout;


    /**
     * Three panels that playPanelAnimations slides and fades in one after another.
     */
    private LinearLayout layoutFirst;
    private LinearLayout layoutSecond;
    private LinearLayout layoutThird;


    /**
     * Five icons per panel; playIconAnimations rotates and shrinks each group of five together.
     */
    private ImageView groupOneIcon1;
    private ImageView groupOneIcon2;
    private ImageView groupOneIcon3;
    private ImageView groupOneIcon4;
    private ImageView groupOneIcon5;
    private ImageView groupTwoIcon1;
    private ImageView groupTwoIcon2;
    private ImageView groupTwoIcon3;
    private ImageView groupTwoIcon4;
    private ImageView groupTwoIcon5;
    private ImageView groupThreeIcon1;
    private ImageView groupThreeIcon2;
    private ImageView groupThreeIcon3;
    private ImageView groupThreeIcon4;
    private ImageView groupThreeIcon5;


    /**
     * All 15 group icons in panel order, so app icons fill group one first.
     */
    private ArrayList<ImageView> iconViews;
    /**
     * The ten status lines shown by handler code 4.
     */
    private ArrayList<String> messages;
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        isCharging = PowerUtils.isCharging();
        // Only onCreate sets this to true; the first focus gain and onPause clear it, so the scan
        // starts on the first focus gain but not when focus returns.
        isResumed = true;

        // Views must be bound first, because showInitialNumbers and initMessagesAndIcons write to
        // hourText, minuteText, titleText and iconViews.
        initViews();
        // These two log lines bracket showInitialNumbers with wall-clock millisecond stamps.
        LogUtil.log("inittime start=" + System.currentTimeMillis());
        showInitialNumbers();
        LogUtil.log("inittime end=" + System.currentTimeMillis());
        initMessagesAndIcons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the check below, so that finishAndNavigate, if called there, gets past
        // its paused guard.
        isPaused = false;
        // A run that ended while paused (its rotations cancelled) opens its result now.
        if (circleAnimator != null && !circleAnimator.isRunning()) {
            finishAndNavigate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause before the first focus gain therefore means the scan never starts on this
        // instance.
        isResumed = false;
        handler.removeCallbacks(null);
        // Sets the guard that keeps finishAndNavigate from saving, changing settings or navigating
        // until onResume.
        isPaused = true;
    }


    /**
     * Called by handler code 4 after the last message; picks the charging countdown or the
     * unplugged count-up.
     */
    private void runCountdown() {
        if (isCharging) {
            // Remaining charge minutes, truncated to int, with the same formula showInitialNumbers
            // used, so the countdown starts from the value on screen.
            int currentTotal = (int) ((100 - this.percent) * BatteryConstants.CHARGE_MINUTES_PER_PERCENT);
            // Random drop of 10 to 19 minutes, since nextInt(10) returns 0 to 9.
            int decrement = random.nextInt(10) + 10;
            // A drop larger than the time left would go below zero, so the result opens at once
            // with randomTime 0. Example: 8 minutes left and a drop of 12 skips the countdown.
            if (decrement > currentTotal) {
                randomTime = 0;
                finishAndNavigate();
            } else {
                randomTime = decrement;
                prepareCountdown(currentTotal, decrement);

            }
        } else {
            runUnpluggedCountdown();
        }
    }

    /**
     * Builds an upward count from the shown use time in steps of 5 minutes, then posts handler
     * code 1 or 0 to play it.
     */
    private void runUnpluggedCountdown() {
        // Set to true here and to false in prepareCountdown, before any handler step calls next().
        hourText.setIsDown2Up(true);
        minuteText.setIsDown2Up(true);
        // Same total as the unplugged branch of showInitialNumbers, so the count starts from the
        // value on screen.
        int totalMinutes = (int) (percent * BatteryConstants.USE_MINUTES_PER_PERCENT);
        int totalHours = totalMinutes / 60;
        // Random gain of 20 to 58 minutes, since nextInt(39) returns 0 to 38.
        int increment = random.nextInt(39) + 20;
        int calculatedTotal = totalMinutes + increment;
        LogUtil.log("CleanActivity result=" + calculatedTotal + " randomValue=" + increment);
        // 1440 minutes is 24 hours; a total past that opens the result at once with randomTime 0.
        if (calculatedTotal > 1440) {
            LogUtil.log("CleanActivity result>24小时 return");
            randomTime = 0;
            finishAndNavigate();
        } else {
            randomTime = increment;
            // A sum that reaches 60 rolls into the next hour. Example: totalMinutes 437 is 7 h
            // 17 min. With increment 50, 17 + 50 = 67, so the hour rolls to 8.
            boolean crossesHour = (totalMinutes % 60 + increment) >= 60;
            LogUtil.log("CleanActivity 分钟是否跨小时 " + crossesHour);
            if (crossesHour) {
                hourValues = new ArrayList<>();
                // nextHour and the incremented totalHours hold the same value. An hour of 24 is
                // not added, which leaves hourValues empty; example: 23:40 plus 30.
                int nextHour = totalHours + 1;
                LogUtil.log("CleanActivity hourResult=" + nextHour);
                totalHours++;
                if (totalHours < 24) {
                    hourValues.add(nextHour);
                }
                this.minuteValues = new ArrayList<>();
                // Minute run from the current minute up in steps of 5 while below 60. Example:
                // minute 17 gives 17, 22, 27 and so on up to 57.
                int n = totalMinutes % 60;
                while (n < 60) {
                    minuteValues.add(n);
                    n += 5;
                }
                try {
                    this.overflowMinuteValues = new ArrayList<>();
                    // From here totalHours is reused as the first minute after the wrap: last
                    // minute value minus 60, plus 5. In the 437 + 50 case, 57 gives 2 and maxValue
                    // is 50 - 43 = 7, so the list is 2, 7 and the count ends at 8:07.
                    totalHours = (this.minuteValues.get(this.minuteValues.size() - 1)) - 60;
                    totalHours += 5;
                    int maxValue = increment - (60 - (totalMinutes % 60));
                    while (totalHours <= maxValue) {
                        this.overflowMinuteValues.add(totalHours);
                        totalHours += 5;
                    }
                } catch (Exception e) {
                    LogUtil.log("CleanActivity  异常1 消息=" + e.getMessage());
                }
                // hourValues is empty only when the next hour would be 24. Handler code 2 reads
                // hourValues.get(0), so code 1 is sent instead; it plays the minute run alone and
                // then finishes.
                if (this.hourValues.size() == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                this.minuteValues = new ArrayList<>();
                int n = totalMinutes % 60;
                // No hour change: minutes from the current minute up to current plus increment, in
                // steps of 5. Example: minute 10 with increment 23 gives 10, 15, 20, 25, 30.
                while (n <= totalMinutes % 60 + increment) {
                    minuteValues.add(n);
                    n += 5;
                }
                // Code 1 never reaches the hour step, so only minuteValues is needed on this path.
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Counts down without crossing an hour when the current minute can absorb the whole drop.
     * Example: 45 with decrement 12 gives 45 down to 33; 45 is already shown, so 12 steps follow.
     */
    private void prepareCountdown(int totalMinutes, int decrement) {
        hourText.setIsDown2Up(false);
        minuteText.setIsDown2Up(false);
        // runCountdown only calls this with decrement at most totalMinutes.
        int currentMinuteUnit = totalMinutes % 60;
        int currentHourUnit = totalMinutes / 60;
        if (currentMinuteUnit >= decrement) {
            minuteValues = new ArrayList<>();
            // Values run down one minute at a time, unlike the 5-minute steps of the unplugged
            // path.
            for (int i = currentMinuteUnit; i >= currentMinuteUnit - decrement; i--) {
                minuteValues.add(i);
            }
            handler.sendEmptyMessage(1);
        } else {
            // The drop crosses an hour: minutes run down to 0, the hour goes down by one, and the
            // minutes continue from 59. Example: 2:05 with decrement 12 gives 5 to 0, then hour 01
            // and minutes 59 down to 54.
            minuteValues = new ArrayList<>();
            overflowMinuteValues = new ArrayList<>();
            hourValues = new ArrayList<>();
            // In this branch the minute part is below decrement, which is at most totalMinutes, so
            // totalMinutes is at least 60 and the hour part is at least 1.
            if (currentHourUnit > 0) {
                hourValues.add(currentHourUnit - 1);
            }
            for (int i = currentMinuteUnit; i >= 0; i--) {
                minuteValues.add(i);
            }
            // The part of the drop left after reaching 0; the loop adds 59 down to 61 -
            // overflowStart. With minute 5 and decrement 12 it is 7, giving 59 to 54.
            int overflowStart = decrement - currentMinuteUnit;
            for (int i = 59; i > 60 - overflowStart; i--) {
                overflowMinuteValues.add(i);
            }
            // Code 0 walks the minutes first and then moves to code 2 for the hour change.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Stops both endless rotations. When paused, it stops there: nothing is saved and no screen
     * opens until onResume calls it again.
     */
    private void finishAndNavigate() {
        // Cancelling runs even when paused, and it leaves circleAnimator not running, which is the
        // state onResume checks.
        if (circleAnimator != null && circleAnimator.isRunning()) {
            circleAnimator.cancel();
        }
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
        if (!isPaused) {
            // Recorded on every run that gets past the paused guard, including runs that skip the
            // countdown with randomTime 0.
            ChargeModeManager.getInstance().saveOptimizeTime();
            // Each mode sets six things: Wi-Fi, Bluetooth, a brightness on the platform's 0 to 255
            // scale, automatic brightness mode, ringer mode and screen timeout in milliseconds.
            // Any mode other than 2, 3 or 5 takes the last branch.
            int modeType = ChargeModeManager.getInstance().getMode();
            if (modeType == 2) {
                PowerModeSettings.setWifiEnabled(true);
                PowerModeSettings.setBluetoothEnabled(false);
                // Writing Settings.System needs the write-settings permission granted to the app;
                // without it the platform throws a SecurityException.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
                PowerModeSettings.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                PowerModeSettings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                // 60000 ms is a one-minute screen timeout.
                PowerModeSettings.setScreenTimeout(60000);
            } else if (modeType == 3) {
                PowerModeSettings.setWifiEnabled(false);
                PowerModeSettings.setBluetoothEnabled(false);
                // Brightness 76 of 255, with Wi-Fi off and a 15-second timeout.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 76);
                PowerModeSettings.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                PowerModeSettings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                PowerModeSettings.setScreenTimeout(15000);
            } else if (modeType == 5) {
                PowerModeSettings.setWifiEnabled(false);
                PowerModeSettings.setBluetoothEnabled(false);
                // Brightness 25 of 255, the lowest of the levels here, with the same 15000 ms
                // timeout as mode 3.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
                PowerModeSettings.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                PowerModeSettings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                PowerModeSettings.setScreenTimeout(15000);
            } else {
                // The default branch keeps Wi-Fi on and the ringer normal, with brightness 25 and
                // a one-minute timeout.
                PowerModeSettings.setWifiEnabled(true);
                PowerModeSettings.setBluetoothEnabled(false);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
                PowerModeSettings.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                PowerModeSettings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                PowerModeSettings.setScreenTimeout(60000);
            }
            // The result screen follows the plug state read in onCreate. Both activities get
            // percent and randomTime under the same extra keys; the tracked status is 1 for
            // charging and 0 otherwise.
            if (isCharging) {
                MyApp.trackEvent("result_page_show", "status", 1L);
                Intent chargingIntent = new Intent(this, OptimizationPluggedActivity.class);
                chargingIntent.putExtra("percent", percent);
                chargingIntent.putExtra("randomTime", randomTime);
                startActivity(chargingIntent);
            } else {
                MyApp.trackEvent("result_page_show", "status", 0L);
                Intent unchargingIntent = new Intent(this, OptimizationUnPluggedActivity.class);
                unchargingIntent.putExtra("percent", percent);
                unchargingIntent.putExtra("randomTime", randomTime);
                startActivity(unchargingIntent);
            }
            // Finishing takes this screen off the back stack, so Back from the result does not
            // return to a finished run.
            finish();
        }
    }

    /**
     * Shows bottomLayout again, since onWindowFocusChanged hides it when the last run is recent.
     * Then it sets the icon and status text for this stage and starts handler code 4.
     */
    private void showFinishedState() {
        bottomLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.l5);
        statusText.setText(getString(R.string.fp));
        // Reset so the ten messages always play from the first one.
        messageIndex = 0;
        handler.sendEmptyMessage(4);
    }

    /**
     * Binds every view this activity uses; the other methods assume these fields are set.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.d6);

        backLayout = findViewById(R.id.dq);
        // Back only finishes; it does not call finishAndNavigate itself.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The cast needs backLayout's parent to be a RelativeLayout; the top margin of status-bar
        // height keeps it below the status bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        params.topMargin = ScreenUtil.getStatusBarHeight();
        backLayout.setLayoutParams(params);


        rootLayout.setBackgroundDrawable(DrawableProvider.getBackground());
        circleView = findViewById(R.id.dv);
        scanIcon = findViewById(R.id.du);
        hourText = findViewById(R.id.dx);
        minuteText = findViewById(R.id.dy);
        titleText = findViewById(R.id.ds);
        statusIcon = findViewById(R.id.e0);
        statusText = findViewById(R.id.e1);
        messageText = findViewById(R.id.e2);
        bottomLayout = findViewById(R.id.dz);


        // Starting icon and texts; showFinishedState replaces the icon and status text, and
        // handler code 4 replaces messageText.
        statusIcon.setImageResource(R.drawable.hn);
        statusText.setText(getString(R.string.db));
        messageText.setText(getString(R.string.f9));


        layoutFirst = findViewById(R.id.e3);
        layoutSecond = findViewById(R.id.e7);
        layoutThird = findViewById(R.id.ec);


        groupOneIcon1 = findViewById(R.id.di);
        groupOneIcon2 = findViewById(R.id.dm);
        groupOneIcon3 = findViewById(R.id.e4);
        groupOneIcon4 = findViewById(R.id.e5);
        groupOneIcon5 = findViewById(R.id.e6);

        groupTwoIcon1 = findViewById(R.id.e8);
        groupTwoIcon2 = findViewById(R.id.e9);
        groupTwoIcon3 = findViewById(R.id.e_);
        groupTwoIcon4 = findViewById(R.id.ea);
        groupTwoIcon5 = findViewById(R.id.eb);

        groupThreeIcon1 = findViewById(R.id.ed);
        groupThreeIcon2 = findViewById(R.id.ee);
        groupThreeIcon3 = findViewById(R.id.ef);
        groupThreeIcon4 = findViewById(R.id.eg);
        groupThreeIcon5 = findViewById(R.id.eh);

        // Order matters: initMessagesAndIcons assigns app icons by index into this list.
        iconViews = new ArrayList<>();
        iconViews.add(groupOneIcon1);
        iconViews.add(groupOneIcon2);
        iconViews.add(groupOneIcon3);
        iconViews.add(groupOneIcon4);
        iconViews.add(groupOneIcon5);
        iconViews.add(groupTwoIcon1);
        iconViews.add(groupTwoIcon2);
        iconViews.add(groupTwoIcon3);
        iconViews.add(groupTwoIcon4);
        iconViews.add(groupTwoIcon5);
        iconViews.add(groupThreeIcon1);
        iconViews.add(groupThreeIcon2);
        iconViews.add(groupThreeIcon3);
        iconViews.add(groupThreeIcon4);
        iconViews.add(groupThreeIcon5);
    }

    /**
     * Shows the starting estimate as hour and minute text. Example: 135 minutes shows hour 02 and
     * minute 15.
     */
    private void showInitialNumbers() {
        percent = PowerUtils.getBatteryLevel();
        if (isCharging) {
            // Charge time left: the missing percent times the per-percent constant, truncated.
            // runCountdown repeats this formula, so change both together.
            int minutes = (int) ((100 - percent) * BatteryConstants.CHARGE_MINUTES_PER_PERCENT);
            if (minutes < 60) {
                hourText.setText("00");
                if (minutes < 10) {
                    minuteText.setText("0" + minutes);
                } else {
                    minuteText.setText("" + minutes);
                }
            } else {
                int hours = minutes / 60;
                int displayMinutes = minutes % 60;
                hourText.setText("0" + hours);
                if (displayMinutes < 10) {
                    minuteText.setText("0" + displayMinutes);
                } else {
                    minuteText.setText("" + displayMinutes);
                }
            }
        } else {
            // Use time left: current percent times the use constant, truncated.
            // runUnpluggedCountdown starts from this same total.
            int totalMinutes = (int) (percent * BatteryConstants.USE_MINUTES_PER_PERCENT);
            if (totalMinutes < 60) {
                hourText.setText("00");
                minuteText.setText("" + totalMinutes);
            } else {
                int hours = totalMinutes / 60;
                int displayMinutes = totalMinutes % 60;
                hourText.setText("" + hours);
                if (displayMinutes < 10) {
                    minuteText.setText("0" + displayMinutes);
                } else {
                    minuteText.setText("" + displayMinutes);
                }
            }
        }
    }

    /**
     * Sets the title by plug state, loads the messages in display order and fills icon views with
     * app icons.
     */
    private void initMessagesAndIcons() {
        if (isCharging) {
            titleText.setText(getString(R.string.dw));
        } else {
            titleText.setText(getString(R.string.cz));
        }
        messages = new ArrayList<>();
        messages.add(getString(R.string.fr));
        messages.add(getString(R.string.e0));
        messages.add(getString(R.string.fq));
        messages.add(getString(R.string.ev));
        messages.add(getString(R.string.cq));
        messages.add(getString(R.string.d0));
        messages.add(getString(R.string.fg));
        messages.add(getString(R.string.fx));
        messages.add(getString(R.string.fc));
        messages.add(getString(R.string.fa));
        // Asks for 10 to 14 apps. Icons are set for the first apps.size() entries of iconViews,
        // which holds 15, so the loop needs at most 15 apps.
        ArrayList<AppEntity> apps = MarketHelper.getApps(random.nextInt(5) + 10);
        int index = 0;
        while (index < apps.size()) {
            iconViews.get(index).setImageDrawable(apps.get(index).getAppIcon());
            index++;
        }
        MarketHelper.release();
    }

    private boolean isResumed;
    /**
     * Drives the timed sequence by message code: 4 shows messages, 1 and 0 step minutes, 2 changes
     * the hour and starts the overflow minutes, and 3 steps those. Each step reposts itself after
     * 300 ms and treats the exception from get past a list's end as the end of its stage. It is
     * built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs there and may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Code 1: a single run of minutes with no hour change; it ends in finishAndNavigate.
            if (message.what == 1) {
                minuteText.next();
                // The index is advanced before reading, so entry 0, the value already on screen,
                // is skipped.
                sequenceIndex++;
                try {
                    int num = minuteValues.get(sequenceIndex);
                    // Values under 10 get a leading zero so the text stays two digits.
                    if (num < 10) {
                        minuteText.setText("0" + num);
                    } else {
                        minuteText.setText("" + num);
                    }
                    handler.sendEmptyMessageDelayed(1, 300);
                } catch (Throwable th) {
                    finishAndNavigate();
                }
            }
            // Code 0: the same minute walk, but the end of the list leads to code 2 instead of
            // finishing.
            if (message.what == 0) {
                minuteText.next();
                sequenceIndex++;
                try {
                    int num = minuteValues.get(sequenceIndex);
                    if (num < 10) {
                        minuteText.setText("0" + num);
                    } else {
                        minuteText.setText("" + num);
                    }
                    handler.sendEmptyMessageDelayed(0, 300);
                } catch (Throwable th) {
                    handler.sendEmptyMessage(2);
                }
            }
            // Code 2: one hour step using hourValues.get(0), which needs a non-empty list; callers
            // send code 1 instead when it would be empty.
            if (message.what == 2) {
                hourText.next();
                int num = hourValues.get(0);
                if (num < 10) {
                    hourText.setText("0" + num);
                } else {
                    hourText.setText("" + num);
                }
                if (overflowMinuteValues != null) {
                    minuteText.next();
                    // The overflow walk starts at index 0 because its first value is shown here;
                    // code 3 then advances from 1.
                    sequenceIndex = 0;
                    try {
                        num = overflowMinuteValues.get(sequenceIndex);
                        if (num < 10) {
                            minuteText.setText("0" + num);
                        } else {
                            minuteText.setText("" + num);
                        }
                        handler.sendEmptyMessageDelayed(3, 300);
                    } catch (Throwable th) {
                        // No values after the hour: the countdown is done.
                        finishAndNavigate();
                    }
                }
            }
            // Code 3: walks the rest of overflowMinuteValues every 300 ms, then finishes.
            if (message.what == 3) {
                minuteText.next();
                sequenceIndex++;
                try {
                    int num = overflowMinuteValues.get(sequenceIndex);
                    if (num < 10) {
                        minuteText.setText("0" + num);
                    } else {
                        minuteText.setText("" + num);
                    }
                    handler.sendEmptyMessageDelayed(3, 300);
                } catch (Throwable th) {
                    finishAndNavigate();
                }
            }
            // Code 4: the first message shows at once and the next nine follow 300 ms apart. The
            // read at index 10 fails about 3 seconds in, and that failure starts the countdown.
            if (message.what == 4) {
                try {
                    messageText.setText(messages.get(messageIndex));
                    messageIndex++;
                    handler.sendEmptyMessageDelayed(4, 300);
                } catch (Throwable th) {
                    runCountdown();
                }
            }

        }
    };


    /**
     * Minute values for codes 1 and 0; entry 0 is the value already on screen.
     */
    private ArrayList<Integer> minuteValues;
    /**
     * Minutes after an hour change, used by codes 2 and 3; null until a countdown that crosses an
     * hour is built.
     */
    private ArrayList<Integer> overflowMinuteValues;
    /**
     * The single new hour value read by code 2.
     */
    private ArrayList<Integer> hourValues;
    /**
     * Shared cursor for codes 0, 1 and 3; it starts at 0, and only code 2 resets it to 0 before
     * the overflow walk.
     */
    private int sequenceIndex;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.isResumed) {
            this.isResumed = false;
            // The scan icon keeps spinning for the rest of the run, until finishAndNavigate
            // cancels it.
            startScanRotation();
            // The icon panels are only animated when the last optimization is more than five minutes old
            final boolean lastRunIsOld = System.currentTimeMillis() - ChargeModeManager.getInstance().getLastOptimizeTime() > 300000;
            // A recent run hides bottomLayout and later skips the panel and icon animations;
            // showFinishedState makes it visible again.
            if (!lastRunIsOld) {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
            // The circle rotation starts only when circleView's scan finishes. Until then
            // circleAnimator stays null, and onResume does nothing.
            circleView.startScan(new CleanCircleView.OnScanFinishListener() {
                @Override
                public void onScanFinish() {
                    startCircleRotation();
                    if (lastRunIsOld) {
                        playPanelAnimations();
                    } else {
                        showFinishedState();
                    }
                }
            });
        }
    }

    /**
     * Chains the panels. The first slides and fades over 1000 ms; its slide end starts the second
     * (800 ms), whose slide end starts the third (500 ms), whose slide end starts the icon
     * animations. Only the slides carry the chain; each fade runs alongside its slide.
     */
    private void playPanelAnimations() {
        // setY takes a pixel position in the parent, so dp values are converted. Each panel starts
        // 150 dp down and stops at 100 dp for the third, 50 dp for the second and 0 for the first.
        final ValueAnimator thirdSlideAnimator = ValueAnimator.ofFloat(ScreenUtil.dpToPx(150.0f), ScreenUtil.dpToPx(100.0f)).setDuration(500);
        final ValueAnimator thirdFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500);
        final ValueAnimator secondSlideAnimator = ValueAnimator.ofFloat(ScreenUtil.dpToPx(150.0f), ScreenUtil.dpToPx(50.0f)).setDuration(800);
        final ValueAnimator secondFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(800);
        ValueAnimator firstSlideAnimator = ValueAnimator.ofFloat(ScreenUtil.dpToPx(150.0f), 0.0f).setDuration(1000);
        final ValueAnimator firstFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1000);
        thirdSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutThird.setY((float) valueAnimator.getAnimatedValue());
            }
        });
        // Each panel becomes visible when its slide starts, while its fade starts from alpha 0.
        thirdSlideAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                layoutThird.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                playIconAnimations();
            }
        });
        thirdSlideAnimator.setInterpolator(new AccelerateInterpolator());
        thirdFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutThird.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        thirdFadeAnimator.setInterpolator(new AccelerateInterpolator());
        secondSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutSecond.setY((float) valueAnimator.getAnimatedValue());
            }
        });
        secondSlideAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                layoutSecond.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                thirdSlideAnimator.start();
                thirdFadeAnimator.start();
            }
        });
        secondSlideAnimator.setInterpolator(new AccelerateInterpolator());
        secondFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutSecond.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        secondFadeAnimator.setInterpolator(new AccelerateInterpolator());
        firstSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutFirst.setY((float) valueAnimator.getAnimatedValue());
            }
        });
        firstSlideAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                layoutFirst.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                secondSlideAnimator.start();
                secondFadeAnimator.start();
            }
        });
        firstSlideAnimator.setInterpolator(new AccelerateInterpolator());
        firstSlideAnimator.start();
        firstFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutFirst.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        firstFadeAnimator.setInterpolator(new AccelerateInterpolator());
        firstFadeAnimator.start();
    }

    /**
     * Chains the three icon groups. Each group turns 360 degrees while shrinking from scale 1 to 0
     * over 500 ms, and the end of its rotation starts the next group. The third group's end calls
     * showFinishedState, about 1500 ms after the start.
     */
    private void playIconAnimations() {
        final ValueAnimator groupOneRotateAnimator = ValueAnimator.ofFloat(0.0f, 360.0f).setDuration(500);
        // Scale ends at 0, so the icons are not visible afterwards; nothing here restores them.
        ValueAnimator groupOneScaleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(500);
        final ValueAnimator groupTwoRotateAnimator = ValueAnimator.ofFloat(0.0f, 360.0f).setDuration(500);
        final ValueAnimator groupTwoScaleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(500);
        final ValueAnimator groupThreeRotateAnimator = ValueAnimator.ofFloat(0.0f, 360.0f).setDuration(500);
        final ValueAnimator groupThreeScaleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(500);
        groupOneRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                groupOneIcon1.setRotation(floatValue);
                groupOneIcon2.setRotation(floatValue);
                groupOneIcon3.setRotation(floatValue);
                groupOneIcon4.setRotation(floatValue);
                groupOneIcon5.setRotation(floatValue);
            }
        });
        groupOneRotateAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                groupTwoRotateAnimator.start();
                groupTwoScaleAnimator.start();
            }
        });
        groupOneScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                groupOneIcon1.setScaleX(floatValue);
                groupOneIcon1.setScaleY(floatValue);
                groupOneIcon2.setScaleX(floatValue);
                groupOneIcon2.setScaleY(floatValue);
                groupOneIcon3.setScaleX(floatValue);
                groupOneIcon3.setScaleY(floatValue);
                groupOneIcon4.setScaleX(floatValue);
                groupOneIcon4.setScaleY(floatValue);
                groupOneIcon5.setScaleX(floatValue);
                groupOneIcon5.setScaleY(floatValue);
            }
        });
        groupTwoRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                groupTwoIcon1.setRotation(floatValue);
                groupTwoIcon2.setRotation(floatValue);
                groupTwoIcon3.setRotation(floatValue);
                groupTwoIcon4.setRotation(floatValue);
                groupTwoIcon5.setRotation(floatValue);
            }
        });
        groupTwoRotateAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                groupThreeRotateAnimator.start();
                groupThreeScaleAnimator.start();
            }
        });
        groupTwoScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                groupTwoIcon1.setScaleX(floatValue);
                groupTwoIcon1.setScaleY(floatValue);
                groupTwoIcon2.setScaleX(floatValue);
                groupTwoIcon2.setScaleY(floatValue);
                groupTwoIcon3.setScaleX(floatValue);
                groupTwoIcon3.setScaleY(floatValue);
                groupTwoIcon4.setScaleX(floatValue);
                groupTwoIcon4.setScaleY(floatValue);
                groupTwoIcon5.setScaleX(floatValue);
                groupTwoIcon5.setScaleY(floatValue);
            }
        });
        groupThreeRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                groupThreeIcon1.setRotation(floatValue);
                groupThreeIcon2.setRotation(floatValue);
                groupThreeIcon3.setRotation(floatValue);
                groupThreeIcon4.setRotation(floatValue);
                groupThreeIcon5.setRotation(floatValue);
            }
        });
        // Only the rotation listeners carry the chain; the scale animators run alongside for the
        // same 500 ms.
        groupThreeRotateAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                showFinishedState();
            }
        });
        groupThreeScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                groupThreeIcon1.setScaleX(floatValue);
                groupThreeIcon1.setScaleY(floatValue);
                groupThreeIcon2.setScaleX(floatValue);
                groupThreeIcon2.setScaleY(floatValue);
                groupThreeIcon3.setScaleX(floatValue);
                groupThreeIcon3.setScaleY(floatValue);
                groupThreeIcon4.setScaleX(floatValue);
                groupThreeIcon4.setScaleY(floatValue);
                groupThreeIcon5.setScaleX(floatValue);
                groupThreeIcon5.setScaleY(floatValue);
            }
        });
        groupOneRotateAnimator.start();
        groupOneScaleAnimator.start();
    }

    /**
     * Ends any running instance before creating a new one, so only one animator drives scanIcon. A
     * linear interpolator with infinite repeats gives a steady turn of one revolution per second.
     */
    private void startScanRotation() {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.end();
        }
        // ofInt gives whole degrees from 0 to 360.
        scanAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                scanIcon.setRotation(value);
            }
        });
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.start();
    }

    /**
     * Same replacement rule as the scan rotation. This one is started when the circle scan
     * finishes and turns every 800 ms, repeating without end.
     */
    private void startCircleRotation() {
        if (circleAnimator != null && circleAnimator.isRunning()) {
            circleAnimator.end();
        }
        circleAnimator = ValueAnimator.ofInt(0, 360).setDuration(800);
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The rotation is set on circleView itself, so the whole view turns.
                circleView.setRotation((int) valueAnimator.getAnimatedValue());
            }
        });
        circleAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        circleAnimator.start();
    }
}
