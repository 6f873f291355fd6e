/*
 * Robolectric tests for the optimisation run and its two result screens. CleanActivity is built
 * with an isPlugged extra and can be given a fixed Random through reflection; window focus starts
 * the run. The tests advance the main looper in large steps, then check the result the run starts
 * with its percent and randomTime extras, the system settings it applied, and the saved
 * optimisation time. The timer tests pin the random gain so exact times can be traced. The back-ad
 * test depends on ChargeModeManager's count, date and time fields, which change when result
 * screens are destroyed.
 */
package com.fast.charge.pro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fast.charge.pro.Support;
import com.fast.charge.pro.view.AutoVerticalScrollTextView;
import com.fast.charger.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.ConfirmDialog;
import app.appnext.ads.ScreenUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A Random whose nextInt always gives the same draw (within its bound). */
    private static Random fixed(final int draw) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Only nextInt(int) is fixed; other Random methods still draw at random. Math.min
                // keeps the result below bound, so fixed(30) with a bound of 10 gives 9.
                return Math.min(draw, bound - 1);
            }
        };
    }

    private ActivityController<CleanActivity> clean(boolean plugged, Random random) throws Exception {
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class,
                new Intent(app, CleanActivity.class).putExtra("isPlugged", plugged)).setup();
        if (random != null) {
            // The field is replaced after setup but before focus, which is what starts the run, so
            // the run draws from the fixed Random; if the field is renamed, getDeclaredField
            // throws NoSuchFieldException.
            Field field = CleanActivity.class.getDeclaredField("random");
            field.setAccessible(true);
            field.set(controller.get(), random);
        }
        controller.windowFocusChanged(true);
        return controller;
    }

    private static String shown(AutoVerticalScrollTextView view) {
        // Reads the text of the view the scroller currently shows; throws ClassCastException if
        // that view is not a TextView.
        return ((TextView) view.getCurrentView()).getText().toString();
    }


    @Test
    public void cleanRunWhileChargingOpensThePluggedResultWithTheModesSettings() throws Exception {
        ChargeModeManager.getInstance().setMode(3);
        Support.battery(45, true);
        CleanActivity activity = clean(true, null).get();
        // The whole run must finish within 30 s of looper time, so by the checks the result has
        // been started.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // the last optimisation is old: the icon panels slid in
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e3).getVisibility());

        // The result must carry the level from the sticky broadcast and, while plugged, a gain
        // from 10 to 19.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizationPluggedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(45, result.getIntExtra("percent", -1));
        int gain = result.getIntExtra("randomTime", -1);
        assertTrue(gain >= 10 && gain < 20);
        // Once it has started the result, the run finishes itself and saves the optimisation time.
        assertTrue(activity.isFinishing());
        assertTrue(System.currentTimeMillis() - ChargeModeManager.getInstance().getLastOptimizeTime() < 60000);
        // These are the settings the run applies for mode 3; compare the values applied under the
        // default mode in the next test.
        assertEquals(76, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void recentCleanRunSkipsThePanelsAndOpensTheUnpluggedResult() throws Exception {
        // Saving the optimisation time now makes the last run recent, which keeps the e3 panels
        // hidden while dz shows.
        ChargeModeManager.getInstance().saveOptimizeTime();
        Support.battery(95, false);
        ActivityController<CleanActivity> controller = clean(false, null);
        CleanActivity activity = controller.get();
        // focus lost and regained without a pause, as under the notification shade, starts no second run
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second, focus is lost and regained with no pause in between, and the run
        // already under way must not start again.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dz).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.e3).getVisibility());

        Intent result = shadowOf(activity).getNextStartedActivity();
        // The second read must be empty, which proves that exactly one result was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(OptimizationUnPluggedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(95, result.getIntExtra("percent", -1));
        int gain = result.getIntExtra("randomTime", -1);
        // Unplugged, the gain lies from 20 to 58.
        assertTrue(gain >= 20 && gain < 59);
        // the mode that is not 2, 3 or 5
        assertEquals(25, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void pausedCleanRunSavesNothingAndOpensNothing() throws Exception {
        Support.battery(45, true);
        ActivityController<CleanActivity> controller = clean(true, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Paused at 2 s, the run must neither save the time nor start the result while off screen,
        // even after 30 s more of looper time.
        controller.pause();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // 0 shows that no optimisation time was saved.
        assertEquals(0, ChargeModeManager.getInstance().getLastOptimizeTime());

        // back on the screen, the ended run opens its result
        controller.resume();
        // Resuming starts the pending result at once, with no looper time in between.
        assertEquals(OptimizationPluggedActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countUpCrossesIntoTheNextHour() throws Exception {
        ChargeModeManager.getInstance().saveOptimizeTime();
        Support.battery(95, false);
        // 95% is 437 minutes, 7:17; a gain of 50 minutes ends at 8:07
        CleanActivity activity = clean(false, fixed(30)).get();
        AutoVerticalScrollTextView hours = activity.findViewById(R.id.dx);
        AutoVerticalScrollTextView minutes = activity.findViewById(R.id.dy);
        // Before the looper runs, the timer shows the start value 7:17 with an unpadded hour; the
        // values it ends on are padded.
        assertEquals("7", shown(hours));
        assertEquals("17", shown(minutes));

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("08", shown(hours));
        assertEquals("07", shown(minutes));
        // The gains asserted in these tests are 20 plus the draw: fixed(30) gives 50, fixed(24)
        // gives 44 and fixed(0) gives 20.
        assertEquals(50, shadowOf(activity).getNextStartedActivity().getIntExtra("randomTime", -1));
    }

    @Test
    public void countUpEndingJustPastTheHourStillOpensTheResult() throws Exception {
        ChargeModeManager.getInstance().saveOptimizeTime();
        Support.battery(95, false);
        // 7:17 plus 44 minutes: the steps of five reach 57, and no value is left after the hour
        CleanActivity activity = clean(false, fixed(24)).get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        // 437 + 44 = 481 minutes, which is 8:01; the hour must still roll over to 08 and the
        // result must still open with a gain of 44.
        assertEquals("08", shown((AutoVerticalScrollTextView) activity.findViewById(R.id.dx)));
        assertEquals(44, shadowOf(activity).getNextStartedActivity().getIntExtra("randomTime", -1));
    }

    @Test
    public void countUpWithinTheHourStopsAtTheGainAndReachingTheHourRollsOver() throws Exception {
        ChargeModeManager.getInstance().saveOptimizeTime();
        Support.battery(95, false);
        // 7:17 plus 20 minutes
        CleanActivity activity = clean(false, fixed(0)).get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // 437 + 20 = 457 minutes, which is 7:37, so the hour stays an unpadded 7 and the minutes
        // stop exactly at the gain.
        assertEquals("7", shown((AutoVerticalScrollTextView) activity.findViewById(R.id.dx)));
        assertEquals("37", shown((AutoVerticalScrollTextView) activity.findViewById(R.id.dy)));

        // 100% is 460 minutes, 7:40; plus 20 minutes is 8:00
        Support.battery(100, false);
        activity = clean(false, fixed(0)).get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // 460 + 20 = 480 minutes exactly, so reaching 60 must roll over to 08 and 00.
        assertEquals("08", shown((AutoVerticalScrollTextView) activity.findViewById(R.id.dx)));
        assertEquals("00", shown((AutoVerticalScrollTextView) activity.findViewById(R.id.dy)));
    }

    @Test
    public void countDownWithinTheHourDropsTheWholeGain() throws Exception {
        ChargeModeManager.getInstance().saveOptimizeTime();
        Support.battery(45, true);
        // 1:22 to full, less 12 minutes
        CleanActivity activity = clean(true, fixed(2)).get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // 82 - 12 = 70 minutes, which is 1:10; while plugged, the gain is 10 plus the draw, here
        // 2.
        assertEquals("10", shown((AutoVerticalScrollTextView) activity.findViewById(R.id.dy)));
        assertEquals(12, shadowOf(activity).getNextStartedActivity().getIntExtra("randomTime", -1));
    }

    private OptimizationPluggedActivity plugged() {
        // percent 45 and randomTime 12 are fixed so the screen's numbers can be traced; each test
        // sets the battery and mode before calling this, because setup reads them.
        return Robolectric.buildActivity(OptimizationPluggedActivity.class,
                new Intent(app, OptimizationPluggedActivity.class).putExtra("percent", 45).putExtra("randomTime", 12)).setup().get();
    }

    @Test
    public void pluggedResultShowsTimeStatusAndRecommendationsForEachMode() {
        Support.battery(45, true);
        ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabledForUser(true, android.os.Process.myUserHandle());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        ChargeModeManager.getInstance().setMode(2);
        OptimizationPluggedActivity activity = plugged();
        View root = activity.getWindow().getDecorView();
        // (100 - 45) * 1.5 - 13 + 2 = 71 minutes
        assertEquals("01", ((TextView) root.findViewById(R.id.dx)).getText().toString());
        assertEquals("11", ((TextView) root.findViewById(R.id.dy)).getText().toString());
        // gh shows 13 with a space on each side.
        assertEquals(" 13 ", ((TextView) root.findViewById(R.id.gh)).getText().toString());
        assertEquals(R.drawable.gu, Support.image(root, R.id.f_));
        assertEquals(activity.getString(R.string.hm), ((TextView) root.findViewById(R.id.gn)).getText().toString());
        // location then airplane take the lowest free slots
        assertEquals(R.drawable.i0, Support.image(root, R.id.gs));
        assertEquals(R.drawable.g7, Support.image(root, R.id.gt));
        // gu must stay empty, so mode 2 fills only two slots here.
        assertEquals(0, Support.image(root, R.id.gu));
        ShadowLooper.idleMainLooper();
        // The ad container eu is filled only after the looper runs.
        assertTrue(((ViewGroup) root.findViewById(R.id.eu)).getChildCount() > 0);

        ChargeModeManager.getInstance().setMode(3);
        // Each mode gets a newly built screen because the mode is read at setup; the first
        // activity is kept only for getString.
        root = plugged().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.hn), ((TextView) root.findViewById(R.id.gn)).getText().toString());
        assertEquals(R.drawable.i0, Support.image(root, R.id.gs));

        ChargeModeManager.getInstance().setMode(5);
        root = plugged().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.ho), ((TextView) root.findViewById(R.id.gn)).getText().toString());
        assertEquals(R.drawable.g7, Support.image(root, R.id.gs));
        // Mode 5 puts g7 in the first slot and leaves the second empty; mode 0 falls back to the
        // dp text and shows no recommendation.
        assertEquals(0, Support.image(root, R.id.gt));

        ChargeModeManager.getInstance().setMode(0);
        root = plugged().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.dp), ((TextView) root.findViewById(R.id.gn)).getText().toString());
        assertEquals(0, Support.image(root, R.id.gs));
    }

    @Test
    public void unpluggedResultCapsTheTimeAtADayAndOpensFeedbackAndTips() {
        ActivityController<OptimizationUnPluggedActivity> controller = Robolectric.buildActivity(OptimizationUnPluggedActivity.class,
                new Intent(app, OptimizationUnPluggedActivity.class).putExtra("percent", 100).putExtra("randomTime", 1000)).setup();
        OptimizationUnPluggedActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // percent 100 with randomTime 1000 would pass a full day, so the time shown is capped at
        // 24:00; gw shows 980 from the same extras.
        assertEquals("24", ((TextView) root.findViewById(R.id.dx)).getText().toString());
        assertEquals("00", ((TextView) root.findViewById(R.id.dy)).getText().toString());
        assertEquals("980", ((TextView) root.findViewById(R.id.gw)).getText().toString());

        // a new intent shows its own values: 10% is 46 minutes, plus 30 less 2 is 1 h 14
        controller.newIntent(new Intent(app, OptimizationUnPluggedActivity.class).putExtra("percent", 10).putExtra("randomTime", 30));
        // root is still the view tree from the first intent, so the new intent's values must be
        // written into the same views.
        assertEquals("1", ((TextView) root.findViewById(R.id.dx)).getText().toString());
        assertEquals("14", ((TextView) root.findViewById(R.id.dy)).getText().toString());

        root.findViewById(R.id.gx).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // gy opens the system battery usage summary.
        root.findViewById(R.id.gy).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void restoreConfirmOpensTheRestoreScreenAndCancelOnlyCloses() {
        OptimizationPluggedActivity activity = plugged();

        // ge opens a ConfirmDialog; cancel must dismiss it and start nothing.
        activity.findViewById(R.id.ge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.ge).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Confirm must both dismiss the dialog and open FastRestoreActivity, and it logs
        // fast_restore.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(FastRestoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Support.tracked("fast_restore"));
    }

    @Test
    public void restoreScreenLogsItsEventAndItsRowsWork() {
        FastRestoreActivity activity = Robolectric.buildActivity(FastRestoreActivity.class).setup().get();
        // restore_result is logged by setup alone.
        assertTrue(Support.tracked("restore_result"));

        activity.findViewById(R.id.hi).performClick();
        // Share goes through a chooser; the prepared intent is its EXTRA_INTENT, and that intent's
        // text must contain the string as.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.as)));
        activity.findViewById(R.id.ez).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.f0).performClick();
        assertEquals("market://details?id=com.fast.charger.lite", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.dq).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Destroys result screens until the back ad shows or the tries run out; its chance is 11 in 100. */
    private static boolean backAdShownWithin(int tries) {
        // Each try builds and destroys a new result screen, because destroying one is what can
        // show the back ad; the looper is drained so that any posted show runs before the count is
        // compared.
        for (int i = 0; i < tries; i++) {
            int before = ChargeModeManager.getInstance().getFullScreenAdCount();
            Robolectric.buildActivity(OptimizationUnPluggedActivity.class).setup().destroy();
            ShadowLooper.idleMainLooper();
            // A rise in the count is the only sign the test uses that an ad showed.
            if (ChargeModeManager.getInstance().getFullScreenAdCount() > before) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backAdGatesResetDailyAndHoldForTheIntervalAndTheCount() {
        ChargeModeManager manager = ChargeModeManager.getInstance();
        // Whatever date was stored before, destroying one screen must store today's date and reset
        // the count of 6 to 0.
        manager.setFullScreenAdCount(6);
        Robolectric.buildActivity(OptimizationPluggedActivity.class).setup().destroy();
        assertEquals(ScreenUtil.getDateString(), manager.getLastDate());
        assertEquals(0, manager.getFullScreenAdCount());

        // At 11 in 100 per try, the chance of 300 misses in a row is 0.89^300, about 6 in 10^16,
        // so this check all but always passes when the gates are open.
        assertTrue(backAdShownWithin(300));
        assertEquals(1, manager.getFullScreenAdCount());
        // Showing the ad must record a count of 1 and the current time.
        assertTrue(System.currentTimeMillis() - manager.getLastFullScreenAdTime() < 60000);
        // within 30 minutes of the last one
        assertFalse(backAdShownWithin(150));

        // A last ad 31 minutes ago clears the interval, so a count of 6 must block the ad on its
        // own; with an open gate, 150 misses in a row would have a chance of about 2.6 in 10^8.
        manager.setLastFullScreenAdTime(System.currentTimeMillis() - 31 * 60 * 1000);
        manager.setFullScreenAdCount(6);
        assertFalse(backAdShownWithin(150));
    }
}
