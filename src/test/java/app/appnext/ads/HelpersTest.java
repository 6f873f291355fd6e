/*
 * Tests the date key, calendar-day count and battery helpers, and the hand-off from the optimiser
 * screen to its result screen. Each test fixes its input (times built from today's date, a sticky
 * battery broadcast, a random source that always returns the same value) and then asserts on the
 * values or the screen text that come out.
 */
package app.appnext.ads;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.fast.charge.pro.Support;
import com.fast.charge.pro.activity.CleanActivity;
import com.fast.charge.pro.activity.OptimizationUnPluggedActivity;
import com.fast.charger.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void dailyResetKeyIsTodaysLocalDate() {
        // The key must equal LocalDate.toString, the yyyy-MM-dd form of today in the default zone.
        assertEquals(LocalDate.now().toString(), ScreenUtil.getDateString());
    }

    @Test
    public void daysBetweenCountsCalendarDaysNotHours() {
        // All three instants are built from 23:30 today, so each pair straddles a midnight.
        LocalDateTime lateEvening = LocalDate.now().atTime(23, 30);
        Date d1 = Date.from(lateEvening.atZone(ZoneId.systemDefault()).toInstant());
        // d2 is 00:30 tomorrow: only one hour after d1, but one calendar day on.
        Date d2 = Date.from(lateEvening.plusHours(1).atZone(ZoneId.systemDefault()).toInstant());
        // d3 is 23:30 plus two days minus 23 hours, which is 00:30 two days on: only 25 hours
        // after d1, yet two calendar days.
        Date d3 = Date.from(lateEvening.plusDays(2).minusHours(23).atZone(ZoneId.systemDefault()).toInstant());
        assertEquals(1, DateUtils.daysBetween(d1, d2));
        assertEquals(2, DateUtils.daysBetween(d1, d3));
        // With the arguments swapped the count is negative, so the result is signed.
        assertEquals(-1, DateUtils.daysBetween(d2, d1));
    }

    @Test
    public void batteryLevelIsAPercentOfTheScale() {
        // The broadcast is sticky, so later reads still see it. 150 out of a scale of 200 gives 75
        // percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals(75, PowerUtils.getBatteryLevel());
        // A full status counts as charging.
        assertEquals(true, PowerUtils.isCharging());
    }

    @Test
    public void resultScreenShowsTheEstimateTheOptimiserCountedTo() throws Exception {
        ChargeModeManager.getInstance().saveOptimizeTime();
        Support.battery(95, false);
        ActivityController<CleanActivity> clean = Robolectric.buildActivity(CleanActivity.class).setup();
        // The random field is swapped by reflection after setup and before focus. Every draw then
        // returns 30, which fixes the estimate that is counted.
        Field random = CleanActivity.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(clean.get(), new Random() {
            @Override
            public int nextInt(int bound) {
                return 30;
            }
        });
        // Window focus starts the optimiser run here. Idling 30 seconds lets the run finish and
        // start the result screen, which is read back as the next started intent.
        clean.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent result = shadowOf(clean.get()).getNextStartedActivity();

        // the optimiser counted 7:17 up to 8:07; the result screen takes two minutes off that
        OptimizationUnPluggedActivity screen = Robolectric.buildActivity(OptimizationUnPluggedActivity.class, result).setup().get();
        assertEquals("8", ((TextView) screen.findViewById(R.id.dx)).getText().toString());
        assertEquals("5", ((TextView) screen.findViewById(R.id.dy)).getText().toString());
    }
}
