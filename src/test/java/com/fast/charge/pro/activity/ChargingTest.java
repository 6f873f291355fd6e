/*
 * Robolectric tests for the screens around charging: plug and unplug handling, the connect and
 * fast-charge screens, the restore screen, the mode list, the system toggles and the news screen.
 * Each test writes its inputs first and only then builds the activity, because setup() runs the
 * activity up to resume and it reads those values as it starts. The inputs are the battery state
 * through Support.battery, the mode through the ChargeModeManager singleton, and system settings
 * through the content resolver. Results are read back from views, from the log under the app's
 * tag, and from the starts Robolectric queues.
 */
package com.fast.charge.pro.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.fast.charge.pro.Support;
import com.fast.charger.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.ScreenUtil;
import common.LocationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

    private final Context app = RuntimeEnvironment.getApplication();



    /**
     * Each call removes the next start from Robolectric's queue, so reads must follow the order in
     * which the starts happen.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void plugAndUnplugOpenTheChargingScreens() {
        // No activity is built here: the start must come from the app's own reaction to the system
        // broadcast once the looper has run.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        Intent connected = nextStarted();
        assertEquals(PowerConnectActivity.class.getName(), connected.getComponent().getClassName());
        // Android requires a start made from outside an activity to carry FLAG_ACTIVITY_NEW_TASK,
        // and this check holds the app to that rule.
        assertTrue((connected.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(PowerDisconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Unplugging must also record the last charge time; the 60 s window only absorbs the
        // test's own running time.
        assertTrue(System.currentTimeMillis() - ChargeModeManager.getInstance().getLastChargeTime() < 60000);
    }

    @Test
    public void connectScreenShowsTheBatteryAndLeadsOn() {
        // Mode 5 and a 45 % charge are in place before setup, so the screen reads them as it
        // starts.
        ChargeModeManager.getInstance().setMode(5);
        Support.battery(45, true);
        PowerConnectActivity activity = Robolectric.buildActivity(PowerConnectActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        assertEquals("45", Support.text(root, R.id.h3));
        assertEquals("31", Support.text(root, R.id.h4));
        // 45 * 4.6 = 207 minutes
        assertEquals("03", Support.text(root, R.id.dx));
        // The 207 minutes split into 3 h and 27 min, and both parts are shown zero-padded to two
        // digits.
        assertEquals("27", Support.text(root, R.id.dy));
        // The width follows the level in integer arithmetic: 164 * 45 = 7380, divided by 100 gives
        // 73 dp, which is then converted to pixels.
        assertEquals(ScreenUtil.dpToPx(164 * 45 / 100), root.findViewById(R.id.h0).getLayoutParams().width);
        assertEquals(R.drawable.jz, Support.image(root, R.id.h5));

        // The children of eu and the 20 dp top margin of h7 are checked only after the looper has
        // run the work that setup posted.
        ShadowLooper.idleMainLooper();
        assertTrue(((ViewGroup) root.findViewById(R.id.eu)).getChildCount() > 0);
        assertEquals(ScreenUtil.dpToPx(20), ((ViewGroup.MarginLayoutParams) root.findViewById(R.id.h7).getLayoutParams()).topMargin);

        // Clicking h7 must both start the fast screen and finish this one; the fz click is checked
        // only for its start.
        root.findViewById(R.id.fz).performClick();
        assertEquals(FastChargeModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.h7).performClick();
        assertEquals(PowerConnectFastActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fastScreenRingsFollowTheLevel() {
        // The same screen stays open across all three battery calls and must update in place from
        // each broadcast.
        Support.battery(45, true);
        ActivityController<PowerConnectFastActivity> controller = Robolectric.buildActivity(PowerConnectFastActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        assertEquals("45", Support.text(root, R.id.h3));
        assertEquals(R.drawable.ib, Support.image(root, R.id.fp));
        assertEquals(View.VISIBLE, root.findViewById(R.id.fn).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fq).getVisibility());

        // At 85 the screen must be one stage further on, and at 100 on the last stage;
        // MainActivityTest expects its last stage already at 99.
        Support.battery(85, true);
        assertEquals(R.drawable.ia, Support.image(root, R.id.fp));
        assertEquals(R.drawable.ie, Support.image(root, R.id.fs));
        assertEquals(View.GONE, root.findViewById(R.id.fn).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fq).getVisibility());

        Support.battery(100, true);
        assertEquals(R.drawable.id, Support.image(root, R.id.fs));
        assertEquals(View.GONE, root.findViewById(R.id.fq).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ft).getVisibility());

        // After destroy, 500 ms of looper time must leave the rotation of ft unchanged, so the
        // screen has to stop that rotation when it is destroyed.
        controller.destroy();
        float angle = root.findViewById(R.id.ft).getRotation();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(angle, root.findViewById(R.id.ft).getRotation(), 0f);
    }

    @Test
    public void restoreFlipsTheCardAndTicksToTheResult() {
        Support.battery(90, false);
        PowerDisconnectActivity activity = Robolectric.buildActivity(PowerDisconnectActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // 90 * 1.5 = 135 seconds
        assertEquals("02", Support.text(root, R.id.dx));
        // The 135 seconds split into 2 min and 15 s, both zero-padded.
        assertEquals("15", Support.text(root, R.id.dy));
        // dc must read string ds, a two-digit number from 20 to 39 and string dr, joined by single
        // spaces; any number in that range passes.
        assertTrue(Support.text(root, R.id.dc).matches(activity.getString(R.string.ds) + " (2\\d|3\\d) " + activity.getString(R.string.dr)));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.he).getVisibility());

        // Five seconds of looper time let the flip's timed steps run to the end; the scale of el
        // is compared within 0.01 because it comes out of an animation.
        root.findViewById(R.id.hb).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, root.findViewById(R.id.hd).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.h8).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.el).getVisibility());
        assertEquals(0.5f, root.findViewById(R.id.el).getScaleX(), 0.01f);
        assertEquals(View.VISIBLE, root.findViewById(R.id.he).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.er).getVisibility());
        assertTrue(((ViewGroup) root.findViewById(R.id.hf)).getChildCount() > 0);

        // Only the chooser action is checked here; MainActivityTest unwraps the chosen intent to
        // check its text.
        root.findViewById(R.id.hi).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        root.findViewById(R.id.ez).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.f0).performClick();
        // The rate row must open the store page for the package as a market URI.
        assertEquals("market://details?id=com.fast.charger.lite", nextStarted().getDataString());
        // h_ only has to close the screen; no start is checked for it.
        root.findViewById(R.id.h_).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeRowSelectsItsModeAndASecondClickClosesIt() {
        // Because the mode starts at 3, the first click on mm is a real change to mode 2, and the
        // icon of mn must follow it from hl to hk.
        ChargeModeManager.getInstance().setMode(3);
        FastChargeModeActivity activity = Robolectric.buildActivity(FastChargeModeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(R.drawable.hk, Support.image(root, R.id.ms));
        assertEquals(R.drawable.hl, Support.image(root, R.id.mn));

        root.findViewById(R.id.mm).performClick();
        assertEquals(2, ChargeModeManager.getInstance().getMode());
        // -1 stands for an absent key, so a click that saved nothing fails the range check; any
        // stored value in [30, 50) passes.
        int boost = app.getSharedPreferences("charge_mode", Context.MODE_PRIVATE).getInt("boost_level", -1);
        assertTrue(boost >= 30 && boost < 50);
        assertEquals(R.drawable.hk, Support.image(root, R.id.mn));
        assertEquals(R.drawable.gd, Support.image(root, R.id.mp));
        assertEquals(View.VISIBLE, root.findViewById(R.id.mq).getVisibility());

        // A second click on the row already chosen leaves the mode unchanged and only collapses
        // the row's details.
        root.findViewById(R.id.mm).performClick();
        assertEquals(2, ChargeModeManager.getInstance().getMode());
        assertEquals(R.drawable.gb, Support.image(root, R.id.mp));
        assertEquals(View.GONE, root.findViewById(R.id.mq).getVisibility());

        // The it view only has to close the screen.
        root.findViewById(R.id.it).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void togglesChangeTheSystemState() throws Exception {
        // Known starting values make each toggle a definite change: brightness goes from 100 to
        // 20, rotation from 0 to 1, timeout from 15000 to 60000, wifi from on to off, and the
        // ringer from normal to silent to vibrate.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The screen reads this state during setup, so hk starts with o1 while wifi is on.
        PowerSettingActivity activity = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(R.drawable.o1, Support.image(root, R.id.hk));

        root.findViewById(R.id.hj).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.o2, Support.image(root, R.id.hk));

        // Bluetooth and location are not set beforehand, so the test reads their current state and
        // expects a click to invert it, whatever it was.
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        root.findViewById(R.id.hl).performClick();
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());

        root.findViewById(R.id.hn).performClick();
        assertEquals(20, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.h8, Support.image(root, R.id.ho));

        root.findViewById(R.id.hp).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        // fz steps the ringer through its modes: from normal, one click gives silent and the next
        // gives vibrate.
        root.findViewById(R.id.fz).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        root.findViewById(R.id.fz).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        root.findViewById(R.id.hr).performClick();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        boolean location = LocationHelper.isLocationEnabled(app);
        root.findViewById(R.id.hv).performClick();
        assertEquals(!location, LocationHelper.isLocationEnabled(app));

        // Roaming and airplane mode are not switched in place; their rows only open the matching
        // system settings screens.
        root.findViewById(R.id.ht).performClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextStarted().getAction());
        root.findViewById(R.id.hx).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void locationWithAirplaneModeOnShowsTheSnackbar() {
        // With airplane mode on, the location row must not act: it shows the Airplane is opened
        // message and leaves location as it was.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        PowerSettingActivity activity = Robolectric.buildActivity(PowerSettingActivity.class).setup().get();
        boolean location = LocationHelper.isLocationEnabled(app);

        activity.findViewById(R.id.hv).performClick();
        // The looper is drained before the search so that any view the click posted is already in
        // the tree.
        ShadowLooper.idleMainLooper();
        assertNotNull(Support.findText(activity.getWindow().getDecorView(), "Airplane is opened"));
        assertEquals(location, LocationHelper.isLocationEnabled(app));
    }

    @Test
    public void newsRefreshFillsTheAdContainerAfresh() {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        // Setup alone leaves gd unfilled; the ad view labelled Ad news_list 1 arrives only once
        // the looper runs.
        ShadowLooper.idleMainLooper();
        ViewGroup container = controller.get().findViewById(R.id.gd);
        assertEquals(1, container.getChildCount());
        View first = container.getChildAt(0);
        assertTrue(Support.findText(first, "Ad news_list 1") != null);

        // After a refresh with gc, the container must still hold exactly one child, and it must be
        // a new view, so the old ad view is replaced rather than reused or appended to.
        controller.get().findViewById(R.id.gc).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));

        // Pausing must log the news_list_duration event; dr then closes the screen.
        controller.pause();
        assertTrue(Support.tracked("news_list_duration"));
        controller.get().findViewById(R.id.dr).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
