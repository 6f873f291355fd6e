/*
 * Robolectric tests for the main screen, the screens its drawer rows open, the update check and
 * the usage-access prompt. For the update check, a LocalServer's address is published through the
 * HttpClient.SERVER_PROPERTY system property before the activity starts. The result does not
 * arrive at once, so those tests poll with Support.await, which drains the main looper between
 * checks. The server field and the property outlive a single test method, so tearDown clears both
 * after every test.
 */
package com.fast.charge.pro.activity;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.fast.charge.pro.Support;
import com.fast.charger.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.appnext.ads.AdManager;
import app.appnext.ads.ChargeModeManager;
import app.appnext.ads.ConfirmDialog;
import app.appnext.ads.HttpClient;
import app.appnext.ads.PromoDialog;
import app.appnext.ads.SettingsStore;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only checkUpdateAgainst sets this; null means tearDown has no server to stop.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        // The property belongs to the whole JVM, so without this it would still hold a stopped
        // server's address in the next test.
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup() runs the activity up to resume, so anything it reads from the battery broadcast or
     * ChargeModeManager must be set before this is called.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    /**
     * Share and feedback go through a chooser; the intent that was actually prepared travels as
     * the chooser's EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void chargingShowsTimeToFullAndTheRingForTheLevel() {
        ChargeModeManager.getInstance().setMode(3);
        Support.battery(45, true);
        MainActivity activity = start();

        // (100 - 45) * 1.5 = 82 minutes
        assertEquals("01", Support.text(activity.findViewById(R.id.fh), R.id.fj));
        // The exact product is 82.5, and the screen must show 82, so the fraction is dropped; 82
        // minutes is 1 h 22, both parts zero-padded.
        assertEquals("22", Support.text(activity.findViewById(R.id.fh), R.id.fk));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fh).getVisibility());
        // The ring and its stage views follow the level: 45 shows jy with fn, 85 swaps fn for fq,
        // and 99 already reaches ft.
        assertEquals(R.drawable.jy, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.f_)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fn).getVisibility());

        Support.battery(85, true);
        assertEquals(View.GONE, activity.findViewById(R.id.fn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fq).getVisibility());

        Support.battery(99, true);
        assertEquals(View.GONE, activity.findViewById(R.id.fq).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ft).getVisibility());
    }

    @Test
    public void notChargingShowsPercentTimeLeftAndTheStatusOfTheLastCharge() {
        // The last charge is set one minute back before the screen is built and fd shows du; moved
        // ten minutes back, it shows dt, so the switch lies somewhere between one and ten minutes.
        ChargeModeManager.getInstance().setLastChargeTime(System.currentTimeMillis() - 60 * 1000);
        Support.battery(64, false);
        MainActivity activity = start();

        assertEquals("64", Support.text(activity.getWindow().getDecorView(), R.id.fe));
        // 64 * 4.6 = 294 minutes
        assertEquals("4", Support.text(activity.getWindow().getDecorView(), R.id.ff));
        // 294 minutes is 4 h 54; unlike the charging timer, the hour on this screen is not
        // zero-padded.
        assertEquals("54", Support.text(activity.getWindow().getDecorView(), R.id.fg));
        assertEquals(activity.getString(R.string.du), Support.text(activity.getWindow().getDecorView(), R.id.fd));

        ChargeModeManager.getInstance().setLastChargeTime(System.currentTimeMillis() - 10 * 60 * 1000);
        // Sending the same battery state again is what makes the open screen read the changed last
        // charge time; no new activity is built.
        Support.battery(64, false);
        assertEquals(activity.getString(R.string.dt), Support.text(activity.getWindow().getDecorView(), R.id.fd));
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.f6);

        // The click only starts the drawer's slide, so settle runs its frames before the state is
        // read.
        activity.findViewById(R.id.f7).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        activity.findViewById(R.id.f7).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    /** The drawer slides while it is drawn; nothing draws here, so its frames are run by hand. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of looper time, and computeScroll after each frame
        // advances the drawer as a draw pass would.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity activity = start();

        // Each row's start is read right after its click, because every getNextStartedActivity
        // call removes the start it returns.
        activity.findViewById(R.id.g3).performClick();
        assertEquals(AdvanceSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.g5).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.g_).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.g4).performClick();
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.as)));
        // Only containment of the app name string and the ending are checked, so the store link
        // for the package has to come last in the shared text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.fast.charger.lite"));

        activity.findViewById(R.id.g6).performClick();
        assertEquals("market://details?id=com.fast.charger.lite", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void batteryInformationShowsTheBroadcastState() {
        // Charging at 45 % gives USB and Charging. The temperature extra of 315 must show as 31.5
        // °C, so it is read in tenths of a degree, and the voltage extra of 4200 shows in mV.
        Support.battery(45, true);
        BatteryInformationActivity activity = Robolectric.buildActivity(BatteryInformationActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        assertEquals("45%", Support.text(root, R.id.info_level));
        assertEquals("Charging", Support.text(root, R.id.info_status));
        assertEquals("USB", Support.text(root, R.id.info_plug));
        assertEquals("Good", Support.text(root, R.id.info_health));
        assertEquals("31.5 °C", Support.text(root, R.id.info_temperature));
        assertEquals("4200 mV", Support.text(root, R.id.info_voltage));
        assertEquals("Li-ion", Support.text(root, R.id.info_technology));
    }

    @Test
    public void advancedSettingSwitchTurnsTheLockScreenOnAndOff() {
        AdvanceSettingActivity activity = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();
        Switch lockSwitch = activity.findViewById(R.id.lock_switch);

        // The switch must start checked, and each click writes through to SettingsStore, so the
        // stored flag follows the switch both ways.
        assertTrue(lockSwitch.isChecked());
        lockSwitch.performClick();
        assertFalse(SettingsStore.getInstance().isLockEnabled());
        lockSwitch.performClick();
        assertTrue(SettingsStore.getInstance().isLockEnabled());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAWrittenOne() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        // With an empty text, sending shows the feedback_empty toast and starts nothing.
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.feedback_text)).setText("Works well");
        activity.findViewById(R.id.feedback_send).performClick();
        // The written text becomes EXTRA_TEXT and the string as becomes the subject of the chosen
        // intent.
        Intent sent = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("Works well", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.as), sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void termsShowTheTermsAndBackCloses() {
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        // The terms text must appear word for word in some TextView under the decor view; dq
        // closes the screen.
        assertNotNull(Support.findText(root, activity.getString(R.string.terms_text)));
        activity.findViewById(R.id.dq).performClick();
        assertTrue(activity.isFinishing());
    }

    private MainActivity checkUpdateAgainst(Integer latest) throws Exception {
        // A null latest gives the server an empty map, so it holds no version for the package;
        // otherwise the package maps to the given number.
        server = new LocalServer(latest == null ? Collections.<String, Integer>emptyMap()
                : Collections.singletonMap("com.fast.charger.lite", latest), null);
        // start() returns the address that HttpClient reads from the property, and it has to be
        // set before the activity runs the check.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.start());
        MainActivity activity = start();
        // g9 starts the update check; callers then wait for its result.
        activity.findViewById(R.id.g9).performClick();
        return activity;
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // 42 must bring up a ConfirmDialog, and confirming it opens the store page.
        final MainActivity activity = checkUpdateAgainst(42);
        Support.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("market://details?id=com.fast.charger.lite", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckWithTheSameVersionSaysItIsTheLatest() throws Exception {
        // 41 must instead put the hy text somewhere in the activity's view tree.
        final MainActivity activity = checkUpdateAgainst(41);
        Support.await(() -> Support.findText(activity.getWindow().getDecorView(), activity.getString(R.string.hy)) != null);
    }

    @Test
    public void updateCheckThatFailsSaysSo() throws Exception {
        // An unknown package and an unreachable server must end the same way, with the es text.
        final MainActivity unknownPackage = checkUpdateAgainst(null);
        Support.await(() -> Support.findText(unknownPackage.getWindow().getDecorView(), unknownPackage.getString(R.string.es)) != null);

        // Stopping the server while the property still holds its address makes the second check
        // fail; server is nulled afterwards so tearDown does not stop it a second time.
        server.stop();
        final MainActivity noServer = start();
        noServer.findViewById(R.id.g9).performClick();
        Support.await(() -> Support.findText(noServer.getWindow().getDecorView(), noServer.getString(R.string.es)) != null);
        server = null;
    }

    @Test
    public void giftImageShowsTheLoadedGiftAd() {
        MainActivity activity = start();
        ShadowLooper.idleMainLooper();
        // Once the looper has run, an ad is loaded under gift_ad, and clicking f8 must use it up
        // so that none is left.
        assertNotNull(AdManager.getInstance(activity).getLoadedAd("gift_ad"));

        activity.findViewById(R.id.f8).performClick();
        assertNull(AdManager.getInstance(activity).getLoadedAd("gift_ad"));
    }

    @Test
    public void usagePromptFiresOnceAccessIsGranted() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage stats in MODE_DEFAULT count as not granted, so the promo dialog must appear during
        // setup.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        MainActivity activity = start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromoDialog);

        // Allow sends the user to the usage access settings; the grant itself is simulated
        // afterwards by setting MODE_ALLOWED.
        ShadowDialog.getLatestDialog().findViewById(R.id.promo_allow).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The grant must be noticed within two seconds of looper time: the activity logs
        // usage_confirm and relaunches itself with FLAG_ACTIVITY_CLEAR_TOP.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(Support.tracked("usage_confirm"));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
