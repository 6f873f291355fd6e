package app.appnext.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Singleton that adds the lock view as a full-screen system overlay above the keyguard.
 */
public class LockScreenWindow {

    private static final Context appContext = AppContext.getContext();

    private static LockScreenWindow instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View lockView;

    private LockScreenWindow() {
    }

    public static LockScreenWindow getInstance() {
        if (instance == null) {
            instance = new LockScreenWindow();
        }
        return instance;
    }

    /**
     * decide whether to show the lock view and add it to the window
     */
    public void showLock() {
        // The checks run in order: lock function on, not VIP, lock enabled, ad delay over. The
        // first that fails returns before any event or window work.
        try {
            // The lock functions opened
            if (!ScreenUtil.isLockFunctionOn()) {
                Logger.log(" lock function 没有打开");
                return;
            }
            // the user is VIP
            if (SettingsStore.getInstance().isVip()) {
                Logger.log("  是vip 不创建锁屏 ");
                return;
            }
            // no use lock
            if (!SettingsStore.getInstance().isLockEnabled()) {
                Logger.log("  没有使用锁屏 ");
                return;
            }
            // the ad delay is not over
            if (!AdStatus.isDelayOver()) {
                Logger.log(" 广告delay了  不显示锁屏");
                return;
            }
            // Runs only after every check has passed, before the show event is sent and the view
            // is added.
            ScreenAdHelper.beforeLockShow();

            // Each call asks the provider for a new view. An earlier one still shown is removed
            // first, so lockView is the only one. All failures, including a refused addView, are
            // logged.
            Logger.log("  创建了锁屏==== ");
            // Analytics lock show
            AppContext.getTracker().sendEvent(Constants.EVENT_LOCK_SHOW, "", null);
            // lock Window initialization
            initWindowParams();
            // lock view Initialization
            hideLock();
            lockView = LockViewProvider.getInstance().createLockView(null);
            // show
            windowManager.addView(lockView, layoutParams);
        } catch (Throwable e) {
            Logger.log(" add lock failed " + e.getMessage());
        }
    }

    /**
     * Built once and reused on every show.
     */
    private void initWindowParams() {
        if (windowManager == null)
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
    // hide lock view
    public void hideLock() {
        // lockView is not cleared after removal. A second call tries again, and the resulting
        // exception is swallowed.
        try {

            if (windowManager != null && lockView != null) {
                windowManager.removeView(lockView);
            }
        } catch (Throwable e) {

        }
    }
}
