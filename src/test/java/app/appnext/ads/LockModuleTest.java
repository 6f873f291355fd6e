/*
 * Robolectric tests for the lock-screen module. They cover how a config fetched from a loopback
 * LocalServer is copied into preferences and into the static LockScreenConfig.config, and how the
 * digit strings in that config pick screen and lock types in turn. They also check that showLock
 * goes through a chain of checks before it adds an overlay window, with the lock, disable-tip and
 * light windows read back from the shadow window manager. Singletons and static fields carry over
 * between tests, so tearDown clears the server property, hides the lock and nulls the config; many
 * tests set LockScreenConfig.config directly instead of fetching it.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fast.charge.pro.Support;
import com.fast.charge.pro.activity.NewsActivity;
import com.fast.charger.lite.R;
import com.google.gson.Gson;
import com.solid.lock.bean.ConfigData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockModuleTest {

    /**
     * One day in milliseconds, used to backdate stored timestamps.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by fetch; tests that never start a server leave it null, hence the check in
     * tearDown.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        // Cleared so that a later test does not reach the server this test stops.
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        LockScreenWindow.getInstance().hideLock();
        // the removal ends within this test, so the next one's show does not remove it again
        ShadowLooper.idleMainLooper();
        // A null config is the starting state that the screen-type and lock-type tests rely on.
        LockScreenConfig.config = null;
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    /**
     * Builds a ConfigData through Gson from JSON text. The arguments are pasted in unescaped, with
     * interval and showClose as bare JSON literals, so a quote inside a type string would break
     * the parse.
     */
    private static ConfigData config(String screenShowType, String lockType, int interval, boolean showClose) {
        return new Gson().fromJson("{\"lockConfig\":{\"screen_show_type\":\"" + screenShowType + "\",\"lock_type\":\""
                + lockType + "\",\"lock_type_interval\":" + interval + ",\"is_show_inapp_switch\":true,\"is_show_close\":"
                + showClose + "},\"cleanConfig\":{\"is_show_name\":true},\"wifiConfig\":{\"is_show_close\":true}}", ConfigData.class);
    }

    /**
     * A copy of the shadow window manager's views in the order they were added. The last element
     * is the newest window, and later adds or removes do not change the copy.
     */
    private static List<View> windows() {
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews());
    }

    /** Every check of showLock passes. */
    private void allowLock() {
        ShadowSettings.setCanDrawOverlays(true);
        // first_run is set two days back; with first_run at the current time, showLock refuses, as
        // the check test shows.
        app.getSharedPreferences("ad_status", Context.MODE_PRIVATE).edit().putLong("first_run", System.currentTimeMillis() - 2 * DAY).apply();
    }

    /**
     * Substring match over every captured log message, under any tag.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void fetch(String json) throws Exception {
        server = new LocalServer(Collections.<String, Integer>emptyMap(), json);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.start());
        // The fetch finishes later than this call, so the test waits on Support.await until the
        // applied config is set.
        ConfigManager.getInstance().fetchConfig();
        Support.await(() -> LockScreenConfig.config != null);
    }

    @Test
    public void fetchedConfigIsApplied() throws Exception {
        fetch("{\"lockConfig\":{\"screen_show_type\":\"21\",\"lock_type\":\"12\",\"lock_type_interval\":3,"
                + "\"is_show_inapp_switch\":true,\"is_show_name\":false,\"is_show_close\":true},"
                + "\"cleanConfig\":{\"is_show_name\":true},\"wifiConfig\":{\"is_show_close\":true}}");

        assertEquals("21", LockScreenConfig.config.lockConfig.screen_show_type);
        assertTrue(SettingsStore.getInstance().isLockShowClose());
        assertTrue(settings().getBoolean("lock_inapp_switch", false));
        assertTrue(settings().getBoolean("clean_show_name", false));
        assertTrue(settings().getBoolean("wifi_show_close", false));
        assertFalse(SettingsStore.getInstance().isFirstInstall());
        // A lock_type of "12" yields lock type 1, the digit at the starting position.
        assertEquals(1, SettingsStore.getInstance().getLockType());
        // The raw config is also kept as text under "lock" in lock_clean_config_sp, so it holds
        // the served "21".
        assertTrue(app.getSharedPreferences("lock_clean_config_sp", Context.MODE_PRIVATE).getString("lock", "").contains("\"21\""));
    }

    private static long fetchesDone() {
        // Counts successful fetches from the MyApp log entries, so a test can wait for one more
        // fetch instead of for a non-null config.
        return ShadowLog.getLogsForTag("MyApp").stream().filter(item -> item.msg.contains("config_request_success")).count();
    }

    @Test
    public void heldConfigIsAppliedAgainAtTheNextStart() throws Exception {
        fetch(new Gson().toJson(config("1213", "12", 2, true)));

        // the app's process starts again: the applied config is gone, its preferences stay, the same config is served
        LockScreenConfig.config = null;
        long before = fetchesDone();
        // Reruns the application's startup, which fetches again. Waiting for the count to rise
        // keeps the check from passing on the earlier result.
        RuntimeEnvironment.getApplication().onCreate();
        Support.await(() -> fetchesDone() > before);

        assertEquals("1213", LockScreenConfig.config.lockConfig.screen_show_type);
        allowLock();
        // The lock is shown, hidden and shown again. Idling in between lets the removal finish,
        // and only the view from the second show is searched for the news label.
        LockScreenWindow.getInstance().showLock();
        LockScreenWindow.getInstance().hideLock();
        ShadowLooper.idleMainLooper();
        LockScreenWindow.getInstance().showLock();
        assertNotNull(Support.findText(windows().get(windows().size() - 1), app.getString(R.string.lock_news)));
    }

    @Test
    public void badLockTypeDigitIsLoggedAndSkipped() throws Exception {
        // lock_type begins with a non-digit.
        fetch("{\"lockConfig\":{\"screen_show_type\":\"1\",\"lock_type\":\"x1\",\"lock_type_interval\":1},"
                + "\"cleanConfig\":{},\"wifiConfig\":{}}");

        assertFalse(SettingsStore.getInstance().isFirstInstall());
        // The last switch time stays -1 even though first install is cleared and the failure is
        // logged.
        assertEquals(-1, SettingsStore.getInstance().getLastLockTypeTime());
        assertTrue(logged("获取配置失败了"));
    }

    @Test
    public void screenShowTypeStepsWrapsAndRestartsOnANonDigit() {
        // With no config the screen type is SCREEN_TYPE_GIRL.
        assertEquals(Constants.SCREEN_TYPE_GIRL, LockScreenConfig.getScreenShowType());

        LockScreenConfig.config = config(Constants.SCREEN_TYPE_NEWS + "" + Constants.SCREEN_TYPE_AD, "2", 1, false);
        // Each call returns the next digit of screen_show_type and wraps round: NEWS, AD, then
        // NEWS again.
        assertEquals(Constants.SCREEN_TYPE_NEWS, LockScreenConfig.getScreenShowType());
        assertEquals(Constants.SCREEN_TYPE_AD, LockScreenConfig.getScreenShowType());
        assertEquals(Constants.SCREEN_TYPE_NEWS, LockScreenConfig.getScreenShowType());

        LockScreenConfig.config = config(Constants.SCREEN_TYPE_NEWS + "x", "2", 1, false);
        SettingsStore.getInstance().setScreenShowIndex(1);
        // Stored index 1 points at the "x", so the call falls back to SCREEN_TYPE_GIRL, and the
        // stored index reads 1 afterwards.
        assertEquals(Constants.SCREEN_TYPE_GIRL, LockScreenConfig.getScreenShowType());
        assertEquals(1, SettingsStore.getInstance().getScreenShowIndex());
    }

    @Test
    public void lockShowTypeIndexReadsTheStoredPosition() {
        // No config gives 2.
        assertEquals(2, LockScreenConfig.getLockShowTypeIndex());

        LockScreenConfig.config = config("1", "21", 1, false);
        SettingsStore.getInstance().setLockTypeIndex(1);
        // With "21" and stored position 1 the result is 1, the digit at that position.
        assertEquals(1, LockScreenConfig.getLockShowTypeIndex());
        SettingsStore.getInstance().setLockTypeIndex(5);
        // Position 5 is past the end of "21": the stored index is reset to 0 and the result is 2,
        // the digit at position 0.
        assertEquals(2, LockScreenConfig.getLockShowTypeIndex());
        assertEquals(0, SettingsStore.getInstance().getLockTypeIndex());

        LockScreenConfig.config = config("1", "a1", 1, false);
        SettingsStore.getInstance().setLockTypeIndex(0);
        // A non-digit at the stored position also gives 2.
        assertEquals(2, LockScreenConfig.getLockShowTypeIndex());
    }

    @Test
    public void lockTypeMovesOnByWholeIntervals() {
        LockScreenConfig.config = config("1", "121", 2, false);
        // The first update, with no earlier switch time, takes the digit at position 0 of "121",
        // which is 1, and records the time.
        LockTypeScheduler.updateLockType();
        assertEquals(1, SettingsStore.getInstance().getLockType());
        long firstSwitch = SettingsStore.getInstance().getLastLockTypeTime();
        assertTrue(firstSwitch > 0);

        // the same day: nothing changes
        LockTypeScheduler.updateLockType();
        assertEquals(firstSwitch, SettingsStore.getInstance().getLastLockTypeTime());

        // one day is less than the interval
        settings().edit().putLong("lock_type_time", System.currentTimeMillis() - DAY).apply();
        LockTypeScheduler.updateLockType();
        assertEquals(0, SettingsStore.getInstance().getLockTypeIndex());

        // four days are two intervals: index 2 plus 2 wraps round to 1
        SettingsStore.getInstance().setLockTypeIndex(2);
        settings().edit().putLong("lock_type_time", System.currentTimeMillis() - 4 * DAY).apply();
        LockTypeScheduler.updateLockType();
        // (2 + 2) modulo the length 3 is 1, and the digit at position 1 of "121" is 2, which
        // becomes the lock type.
        assertEquals(1, SettingsStore.getInstance().getLockTypeIndex());
        assertEquals(2, SettingsStore.getInstance().getLockType());
    }

    @Test
    public void showLockStopsAtEachCheckAndShowsWhenAllPass() {
        LockScreenWindow lock = LockScreenWindow.getInstance();
        // No overlay permission and no backdated first_run yet, so nothing shows.
        lock.showLock();
        assertFalse(LockViewProvider.getInstance().isLockShowing());

        allowLock();
        // The vip flag blocks the lock even when the other checks pass.
        settings().edit().putBoolean("vip", true).apply();
        lock.showLock();
        assertFalse(LockViewProvider.getInstance().isLockShowing());

        settings().edit().putBoolean("vip", false).apply();
        SettingsStore.getInstance().setLockEnabled(false);
        lock.showLock();
        assertFalse(LockViewProvider.getInstance().isLockShowing());

        SettingsStore.getInstance().setLockEnabled(true);
        // A first_run at the current time blocks the lock, and a refused show tracks no lock_show
        // event.
        app.getSharedPreferences("ad_status", Context.MODE_PRIVATE).edit().putLong("first_run", System.currentTimeMillis()).apply();
        lock.showLock();
        assertFalse(LockViewProvider.getInstance().isLockShowing());
        assertFalse(Support.tracked("lock_show"));

        allowLock();
        lock.showLock();
        assertTrue(LockViewProvider.getInstance().isLockShowing());
        assertTrue(Support.tracked("lock_show"));
        // A successful show stamps LockDurationReporter.startTimeMillis, which the unlock report
        // later measures from.
        assertTrue(System.currentTimeMillis() - LockDurationReporter.startTimeMillis < 60000);
        // a second show, as when the screen goes off twice, replaces the lock view
        int shown = windows().size();
        lock.showLock();
        assertEquals(shown, windows().size());

        lock.hideLock();
        // The removal takes effect only once the looper runs, so isLockShowing turns false only
        // after this idle.
        ShadowLooper.idleMainLooper();
        assertFalse(LockViewProvider.getInstance().isLockShowing());
    }

    @Test
    public void lockViewUnlocksOpensTheNewsAndClosesToTheTip() {
        allowLock();
        // The empty string turns the screen type into a string for the JSON.
        LockScreenConfig.config = config("" + Constants.SCREEN_TYPE_NEWS, "1", 1, true);
        SettingsStore.getInstance().setLockShowClose(true);
        LockScreenWindow.getInstance().showLock();
        View lockView = windows().get(windows().size() - 1);

        // Clicking the news label unlocks, starts NewsActivity from the application context and
        // tracks lock_duration.
        Support.findText(lockView, app.getString(R.string.lock_news)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LockViewProvider.getInstance().isLockShowing());
        assertEquals(NewsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Support.tracked("lock_duration"));

        LockScreenWindow.getInstance().showLock();
        lockView = windows().get(windows().size() - 1);
        // With is_show_close set, the lock has a close label. Closing hides the lock and puts up
        // the disable tip, which is found by its tvYes view.
        Support.findText(lockView, app.getString(R.string.lock_close)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LockViewProvider.getInstance().isLockShowing());
        assertNotNull(windows().get(windows().size() - 1).findViewById(R.id.tvYes));
        // The tip is closed so that its window does not stay open for the tests that follow.
        windows().get(windows().size() - 1).findViewById(R.id.ivClose).performClick();
    }

    @Test
    public void unlockReportFallsInThreeBuckets() {
        // Start times 3, 8 and 20 seconds back give statuses 1, 2 and 3.
        LockDurationReporter.startTimeMillis = System.currentTimeMillis() - 3000;
        LockDurationReporter.reportUnlockStatus();
        assertTrue(Support.tracked("lock_duration status=1"));
        LockDurationReporter.startTimeMillis = System.currentTimeMillis() - 8000;
        LockDurationReporter.reportUnlockStatus();
        assertTrue(Support.tracked("lock_duration status=2"));
        LockDurationReporter.startTimeMillis = System.currentTimeMillis() - 20000;
        LockDurationReporter.reportUnlockStatus();
        assertTrue(Support.tracked("lock_duration status=3"));
    }

    @Test
    public void disableTipStoresYesAndNoAndCloseLeavesTheFlag() throws Exception {
        int before = windows().size();
        LockDisableTip.getInstance().show();
        // "No" sets the disable flag and removes the tip window.
        windows().get(windows().size() - 1).findViewById(R.id.tvNo).performClick();
        assertTrue(SettingsStore.getInstance().getDisableTipFlag());
        assertEquals(before, windows().size());

        LockDisableTip.getInstance().show();
        windows().get(windows().size() - 1).findViewById(R.id.tvYes).performClick();
        // "Yes" clears the flag.
        assertFalse(SettingsStore.getInstance().getDisableTipFlag());

        SettingsStore.getInstance().setDisableTipFlag(true);
        LockDisableTip.getInstance().show();
        // The close icon removes the tip without changing the flag.
        windows().get(windows().size() - 1).findViewById(R.id.ivClose).performClick();
        assertTrue(SettingsStore.getInstance().getDisableTipFlag());
        assertEquals(before, windows().size());

        // a window manager that refuses the tip, as without the overlay permission: nothing is shown, the next show adds it
        Field field = LockDisableTip.class.getDeclaredField("windowManager");
        field.setAccessible(true);
        final WindowManager real = (WindowManager) field.get(LockDisableTip.getInstance());
        // A dynamic proxy over the real manager. addView throws BadTokenException, and every other
        // call goes to the real instance. InvocationTargetException is unwrapped so its cause
        // surfaces as though the real manager had thrown it.
        field.set(LockDisableTip.getInstance(), Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        LockDisableTip.getInstance().show();
        // The failed add leaves the window count unchanged, and show returns without throwing.
        assertEquals(before, windows().size());
        field.set(LockDisableTip.getInstance(), real);
        LockDisableTip.getInstance().show();
        assertEquals(before + 1, windows().size());
        windows().get(windows().size() - 1).findViewById(R.id.ivClose).performClick();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) with no matching UP is enough to remove the light
        // window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void lightIsShownRemovedOnTouchAndSkippedWhileTheLockShows() {
        int before = windows().size();
        LightWindow.getInstance().show();
        // show adds exactly one window, and a touch on that window removes it.
        assertEquals(before + 1, windows().size());
        touch(windows().get(windows().size() - 1));
        assertEquals(before, windows().size());

        allowLock();
        LockScreenWindow.getInstance().showLock();
        int withLock = windows().size();
        // While the lock is up, show adds nothing.
        LightWindow.getInstance().show();
        assertEquals(withLock, windows().size());
    }

    @Test
    public void receiversActOnTheirBroadcasts() {
        LockScreenConfig.config = config("1", "1", 1, false);
        // After the looper runs, ACTION_TIME_TICK leads to a lock-type update, which shows up as a
        // recorded switch time.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsStore.getInstance().getLastLockTypeTime() > 0);

        allowLock();
        Support.battery(50, false);
        assertFalse(LockViewProvider.getInstance().isLockShowing());
        // The same level with true as the second argument to Support.battery makes the lock show;
        // with false it did not.
        Support.battery(50, true);
        assertTrue(LockViewProvider.getInstance().isLockShowing());
    }

    @Test
    public void cachedFilePathAndCheckAgree() throws Exception {
        // The cache checks run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigManager manager = ConfigManager.getInstance();
        // The .invalid host is never requested; only the path derived from the URL matters.
        String url = "http://images.invalid/girl.jpg";
        assertFalse(manager.hasCachedFile(url, "jpg"));

        assertTrue(new File(manager.getCachedFilePath(url, "jpg")).createNewFile());
        assertTrue(manager.hasCachedFile(url, "jpg"));
        assertFalse(manager.hasCachedFile(url, "png"));
        // The file name is HashUtils.hash of the URL plus the extension, so the same URL with png
        // names a different file.
        assertTrue(manager.getCachedFilePath(url, "jpg").endsWith("/" + HashUtils.hash(url) + ".jpg"));
    }
}
