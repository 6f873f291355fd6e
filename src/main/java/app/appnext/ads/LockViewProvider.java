/*
 * Builds the lock screen in code as a vertical LinearLayout, reading the lock type, screen type
 * and close option from settings and config on every build. The unlock and news buttons hide the
 * window through LockScreenWindow and send the duration report. The close button hides the window
 * without that report and may show LockDisableTip. The last view built is kept so that
 * isLockShowing can tell whether it is attached.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.charge.pro.activity.NewsActivity;
import com.fast.charger.lite.R;

/**
 * Builds the lock view: the time, the battery level, the content of the configured screen type,
 * an unlock control and, when the config asks for it, a close control.
 */
public class LockViewProvider {

    /** The lock type (1 or 2) of the last view built. */
    public static int viewVersion = 2;

    private static LockViewProvider instance;

    private View lockView;

    public static LockViewProvider getInstance() {
        if (instance == null) {
            instance = new LockViewProvider();
        }
        return instance;
    }

    /** True from the lock view's adding to the window until its removal has run. */
    public boolean isLockShowing() {
        // getParent is non-null only while the view is attached. This is therefore false before
        // the first build, after removal, and when a view was built but never added.
        return lockView != null && lockView.getParent() != null;
    }

    public View createLockView(Context context) {
        // Falls back to the application context when none is given. Starting an activity from that
        // context needs FLAG_ACTIVITY_NEW_TASK, which is set below.
        final Context ctx = context != null ? context : AppContext.getContext();
        // Written to the static viewVersion before anything else is built. A type of 1 takes one
        // background colour, and any other value takes the other.
        viewVersion = SettingsStore.getInstance().getLockType();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(viewVersion == 1 ? Color.rgb(0x0D, 0x47, 0xA1) : Color.rgb(0x1B, 0x5E, 0x20));
        // The time and battery level are read once here, so the view shows the values from when it
        // was built.
        root.addView(text(ctx, DateFormat.getTimeFormat(ctx).format(new java.util.Date()), 48));
        root.addView(text(ctx, PowerUtils.getBatteryLevel() + "%", 24));

        // Types other than news and ad, including girl, gif, slots and the H5 game, fall back to
        // the charging text.
        int screenType = LockScreenConfig.getScreenShowType();
        if (screenType == Constants.SCREEN_TYPE_NEWS) {
            root.addView(button(ctx, R.string.lock_news, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock is unlocked and reported before the news screen opens, so a news
                    // tap also counts as an unlock in the duration report.
                    unlock();
                    Intent intent = new Intent(ctx, NewsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            }));
        } else if (screenType == Constants.SCREEN_TYPE_AD) {
            root.addView(text(ctx, ctx.getString(R.string.lock_ad), 16));
            // The ad request starts while the view is being built, whether or not the view is ever
            // attached.
            AdManager.getInstance(ctx).showAd("news_lock1", Color.BLACK, 0);
        } else {
            root.addView(text(ctx, ctx.getString(R.string.lock_charging), 16));
        }

        root.addView(button(ctx, R.string.lock_unlock, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        }));
        if (SettingsStore.getInstance().isLockShowClose()) {
            root.addView(button(ctx, R.string.lock_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike unlock, closing sends no duration report.
                    LockScreenWindow.getInstance().hideLock();
                    // The tip is shown unless SettingsStore's disable-tip flag is set.
                    if (!SettingsStore.getInstance().getDisableTipFlag()) {
                        LockDisableTip.getInstance().show();
                    }
                }
            }));
        }
        // Replaces the earlier view, so isLockShowing follows only the latest build.
        lockView = root;
        return root;
    }

    private void unlock() {
        LockScreenWindow.getInstance().hideLock();
        LockDurationReporter.reportUnlockStatus();
    }

    private static TextView text(Context ctx, CharSequence text, int sizeSp) {
        TextView view = new TextView(ctx);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private static Button button(Context ctx, int textId, View.OnClickListener listener) {
        Button button = new Button(ctx);
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }
}
