/*
 * JUnit runs the class hook first: it reads the lock config file, starts a LocalServer that also
 * maps the app's package to a latest value, and stores the server's address under
 * HttpClient.SERVER_PROPERTY. The test then posts the battery broadcast, builds the chosen
 * activity, idles the looper and draws the decor view into a bitmap saved as a PNG. The property
 * is set before any activity starts, so the app's requests go to loopback.
 */
package com.fast.charge.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import app.appnext.ads.HttpClient;
import server.LocalServer;

/**
 * The start command (not one of the tests): starts the stand-in servers on loopback and points the
 * app at them, then starts the app as Android does, the manifest's application and then the
 * launcher activity through its intent (or, with -Dscreen=CLASS, that screen), runs the main
 * looper and writes a PNG of the screen under target/. The device is a stand-in too: a sticky
 * battery broadcast gives its state, -Dbattery=LEVEL[,charging] (default 64, not charging).
 *
 * mvn test -Dtest=StartApp [-Dscreen=com.fast.charge.pro.activity.PowerConnectActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        // The path is relative to the working directory, so this must run from the project root.
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/lock-config.json")), "UTF-8");
        // -Dlatest overrides the value served for the package; it is 42 when absent.
        int latest = Integer.getInteger("latest", 42);
        LocalServer server = new LocalServer(Collections.singletonMap("com.fast.charger.lite", latest), config);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only an exact second token "charging" gives a charging status; anything else, or no
        // second token, means discharging. A scale of 100 makes the level a percent. Temperature
        // is in tenths of a degree, so 310 is 31.0 °C, and voltage is in millivolts.
        String[] battery = System.getProperty("battery", "64").split(",");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(battery[0]))
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_STATUS, battery.length > 1 && battery[1].equals("charging")
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));

        String screen = System.getProperty("screen");
        // Without -Dscreen this is the manifest's launcher intent; otherwise it is an explicit
        // intent for the named class.
        Intent intent = screen == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(screen));
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Three seconds of looper time run the work the screen posts after it starts.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity's simple name, so a rerun of the same screen overwrites the
        // file; the target directory must already exist.
        File png = new File("target/" + activityClass.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + "; screen written to " + png.getAbsolutePath());
    }
}
