/*
 * Shows the fast-charge screen, which updates from the battery-changed broadcast just as the plain
 * charging screen does: level, temperature, bar width, sweep and estimated time. It also switches
 * a set of ring images by charge band. Below 80 percent the top ring spins, from 80 to 98 the
 * middle ring spins, and at 99 or above the full ring spins; after the first reading only one of
 * these three is visible and rotating. onCreate binds views, wires the mode button and registers
 * the receiver, onResume refreshes the mode icon, and onDestroy unregisters and ends all four
 * animators. Unlike the plain screen it requests no ad and has no start button.
 */
package com.fast.charge.pro.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charger.lite.R;

import app.appnext.ads.BatteryConstants;
import common.PageTracker;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.DrawableProvider;
import app.appnext.ads.LogUtil;
import app.appnext.ads.ScreenUtil;

public class PowerConnectFastActivity extends ColorBarActivity {
    private RelativeLayout rootLayout;
    private LinearLayout topBarLayout;
    private ImageView batteryImage;
    private TextView levelText;
    private TextView temperatureText;
    private ImageView statusImage;
    private LinearLayout modeButton;
    private TextView hoursText;
    private TextView minutesText;

    /**
     * The outer ring images only swap drawables by band; the top, middle and full rings are the
     * ones shown one at a time and rotated.
     */
    private ImageView topLeftRing;
    private ImageView topRing;
    private ImageView leftRing;
    private ImageView bottomLeftRing;
    private ImageView midRing;
    private ImageView bottomRightRing;
    private ImageView rightRing;
    private ImageView fullRing;
    private ImageView sweepImage;
    /**
     * Each animator is kept in a field so that a later broadcast or onDestroy can end it before it
     * is replaced.
     */
    private ValueAnimator sweepAnimator;
    private ValueAnimator topRingAnimator;
    private ValueAnimator midRingAnimator;
    private ValueAnimator fullRingAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onPageStop in onDestroy.
        PageTracker.onPageStart(getClass().getName());
        setContentView(R.layout.ac);
        initViews();
        setClickListeners();
        // Views must be bound before registering, since the sticky battery broadcast can arrive
        // immediately and update them.
        registerBatteryReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Maps modes 2, 3 and 5 to their own icons and any other value to the default, checked
        // again on each return from the mode screen.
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
        // A failed registration makes this throw; the exception is caught and logged in the
        // helper.
        unregisterBatteryReceiver();
        PageTracker.onPageStop(getClass().getName());
        // Ends whichever of the four animators exist and are running; any exception is swallowed
        // so teardown finishes.
        try {
            if (sweepAnimator != null && sweepAnimator.isRunning()) {
                sweepAnimator.end();
            }
            if (topRingAnimator != null && topRingAnimator.isRunning()) {
                topRingAnimator.end();
            }
            if (midRingAnimator != null && midRingAnimator.isRunning()) {
                midRingAnimator.end();
            }
            if (fullRingAnimator != null && fullRingAnimator.isRunning()) {
                fullRingAnimator.end();
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.d6);
        topBarLayout = findViewById(R.id.dq);

        rootLayout.setBackgroundDrawable(DrawableProvider.getTopBarBackground());
        
        RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
        // Pushes the top bar below the status bar by editing the params in place before the first
        // layout.
        topBarParams.topMargin = ScreenUtil.getStatusBarHeight();

        batteryImage = findViewById(R.id.h0);
        levelText = findViewById(R.id.h3);
        temperatureText = findViewById(R.id.h4);
        statusImage = findViewById(R.id.h5);
        modeButton = findViewById(R.id.fz);
        hoursText = findViewById(R.id.dx);
        minutesText = findViewById(R.id.dy);

        topLeftRing = findViewById(R.id.fm);
        leftRing = findViewById(R.id.fo);
        bottomLeftRing = findViewById(R.id.fp);
        bottomRightRing = findViewById(R.id.fr);
        rightRing = findViewById(R.id.fs);
        sweepImage = findViewById(R.id.h1);
        sweepImage.setBackgroundDrawable(DrawableProvider.getSweepDrawable());
        
        // These three rings keep the layout's visibility until the first broadcast picks one of
        // them.
        topRing = findViewById(R.id.fn);
        midRing = findViewById(R.id.fq);
        fullRing = findViewById(R.id.ft);
    }

    private void setClickListeners() {
        // Opens the mode screen on top; onResume updates the icon when it closes.
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("mode_button_click", "status", 1L);
                Intent intent = new Intent(PowerConnectFastActivity.this, FastChargeModeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The same instance is unregistered in onDestroy.
     */
    private FastBatteryReceiver batteryReceiver;

    private void registerBatteryReceiver() {
        try {
            LogUtil.log("  注册电量变化广播 ");
            batteryReceiver = new FastBatteryReceiver();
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

    class FastBatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent batteryIntent) {
            LogUtil.log("tmk 电量变化广播来了");
            Bundle extras = batteryIntent.getExtras();
            // Float division keeps the fraction, as in 150 of 200 giving 75; the cast truncates,
            // so 2 of 3 gives 66.
            int level = (int) ((float) extras.getInt("level") / extras.getInt("scale") * 100);
            levelText.setText("" + level);

            // Tenths of a degree Celsius are truncated to whole degrees, so 315 becomes 31, and a
            // missing extra gives 0.
            int temperature = batteryIntent.getIntExtra("temperature", 0) / 10;
            temperatureText.setText("" + temperature);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) batteryImage.getLayoutParams();
            // In integer math, level 45 gives 164 × 45 / 100 = 73dp before the conversion to
            // pixels.
            int width = 164 * level / 100;
            width = ScreenUtil.dpToPx(width);
            layoutParams.width = width;
            batteryImage.setLayoutParams(layoutParams);

            // The previous sweep is ended before the field is overwritten so that only one sweep
            // runs at a time.
            if (sweepAnimator != null && sweepAnimator.isRunning()) {
                sweepAnimator.end();
            }
            // Moves the sweep image from x = 0 to the bar width less 10dp every two seconds,
            // repeating until it is ended.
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

            batteryImage.setBackgroundDrawable(DrawableProvider.getBatteryDrawable(level));

            // The per-percent constant times the level, truncated, gives whole minutes; 250 splits
            // into 4 hours and 10 minutes.
            int remainingMinutes = (int) (level * BatteryConstants.USE_MINUTES_PER_PERCENT);
            int hours = remainingMinutes / 60;
            int minutes = remainingMinutes % 60;
            // Pads to two digits, so the example shows "04" and "10".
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

            // Bands by level: 0–79 takes this branch, 80–98 the next, and 99–100 the last, so 79
            // spins the top ring, 80 and 98 the middle ring, and 99 the full ring.
            if (level < 80) {
                // This band differs from the middle band only in the two bottom ring images.
                topLeftRing.setImageResource(R.drawable.ic);
                leftRing.setImageResource(R.drawable.j7);
                bottomLeftRing.setImageResource(R.drawable.ib);
                bottomRightRing.setImageResource(R.drawable.j8);
                rightRing.setImageResource(R.drawable.ie);

                // Exactly one of the three rotating rings is left visible in each band.
                topRing.setVisibility(View.VISIBLE);
                midRing.setVisibility(View.GONE);
                fullRing.setVisibility(View.GONE);

                // All three rotation animators are ended before a new one starts, so neither a
                // band change nor a repeated reading in the same band leaves two spinning.
                if (topRingAnimator != null && topRingAnimator.isRunning()) {
                    topRingAnimator.end();
                }
                if (midRingAnimator != null && midRingAnimator.isRunning()) {
                    midRingAnimator.end();
                }
                if (fullRingAnimator != null && fullRingAnimator.isRunning()) {
                    fullRingAnimator.end();
                }

                // Rotates from 0 to 360 degrees once per second; because the interpolator is
                // linear and 360 equals 0, the endless repeat turns at a steady speed with no
                // visible jump.
                topRingAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
                topRingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        topRing.setRotation(value);
                    }
                });
                topRingAnimator.setInterpolator(new LinearInterpolator());
                topRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                topRingAnimator.start();
            } else if (level < 99) {
                // The middle band changes the bottom ring images and otherwise matches the lower
                // band's images.
                topLeftRing.setImageResource(R.drawable.ic);
                leftRing.setImageResource(R.drawable.j7);
                bottomLeftRing.setImageResource(R.drawable.ia);
                bottomRightRing.setImageResource(R.drawable.j7);
                rightRing.setImageResource(R.drawable.ie);

                topRing.setVisibility(View.GONE);
                midRing.setVisibility(View.VISIBLE);
                fullRing.setVisibility(View.GONE);

                // All three are ended here too, so this band's animator is the only rotation left
                // running.
                if (topRingAnimator != null && topRingAnimator.isRunning()) {
                    topRingAnimator.end();
                }
                if (midRingAnimator != null && midRingAnimator.isRunning()) {
                    midRingAnimator.end();
                }
                if (fullRingAnimator != null && fullRingAnimator.isRunning()) {
                    fullRingAnimator.end();
                }

                // Same endless one-second linear spin, applied to the middle ring.
                midRingAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
                midRingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        midRing.setRotation(value);
                    }
                });
                midRingAnimator.setInterpolator(new LinearInterpolator());
                midRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                midRingAnimator.start();
            } else {
                // At 99 percent or above, the right ring image also changes, on top of the middle
                // band's images.
                topLeftRing.setImageResource(R.drawable.ic);
                leftRing.setImageResource(R.drawable.j7);
                bottomLeftRing.setImageResource(R.drawable.ia);
                bottomRightRing.setImageResource(R.drawable.j7);
                rightRing.setImageResource(R.drawable.id);

                topRing.setVisibility(View.GONE);
                midRing.setVisibility(View.GONE);
                fullRing.setVisibility(View.VISIBLE);

                // Any rotation from an earlier band is stopped before the full ring starts.
                if (topRingAnimator != null && topRingAnimator.isRunning()) {
                    topRingAnimator.end();
                }
                if (midRingAnimator != null && midRingAnimator.isRunning()) {
                    midRingAnimator.end();
                }
                if (fullRingAnimator != null && fullRingAnimator.isRunning()) {
                    fullRingAnimator.end();
                }

                // Same endless one-second linear spin, applied to the full ring.
                fullRingAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
                fullRingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        fullRing.setRotation(value);
                    }
                });
                fullRingAnimator.setInterpolator(new LinearInterpolator());
                fullRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                fullRingAnimator.start();
            }
        }
    }
}
