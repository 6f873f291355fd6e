/*
 * Shows a full-screen tip overlay in a system window with close, yes and no controls. show builds
 * it only when none is up: it prepares the window parameters once, inflates and adds the view,
 * then wires the listeners. Every control, and a touch-down anywhere on the root, removes the
 * overlay. The yes and no buttons also record a flag in SettingsStore before the overlay goes.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LockDisableTip {

    private static final Context appContext = AppContext.getContext();

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Non-null only while a tip is built or shown; show and removeTipView both rely on it as the
     * single "is showing" marker.
     */
    private View tipView;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private TextView yesButton;
    private TextView noButton;

    private static LockDisableTip instance;

    private LockDisableTip() {
    }

    public static LockDisableTip getInstance() {
        if (instance == null)
            instance = new LockDisableTip();
        return instance;
    }

    public void show() {
        if (tipView == null) {
            initWindowParams();
            addTipView();
            // Listeners are bound after the view is added, using the child references that
            // addTipView stored.
            bindListeners();
        }
    }


    private void addTipView() {
        try {
            // Any failure while building or adding the view is logged, and the view, which was
            // never added, is dropped so that the next show builds it again.
            tipView = View.inflate(appContext, ResourceIds.layout.lock_disable_tip, null);
            rootLayout = tipView.findViewById(ResourceIds.id.rlRoot);
            closeButton = tipView.findViewById(ResourceIds.id.ivClose);
            yesButton = tipView.findViewById(ResourceIds.id.tvYes);
            noButton = tipView.findViewById(ResourceIds.id.tvNo);
            ViewUtils2.prepare(tipView);
            windowManager.addView(tipView, layoutParams);
            Logger.log(" add disable tip 了");
        } catch (Throwable throwable) {
            Logger.log(" add disable tip 异常了  删除disable  " + throwable.getMessage());
            tipView = null;
        }
    }

    private void bindListeners() {
        // Returning true consumes every touch on the root, and a touch-down dismisses the tip
        // without recording any choice.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    removeTipView();
                }
                return true;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTipView();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Yes stores false and No stores true; closing or touching outside leaves the
                // stored flag as it was.
                SettingsStore.getInstance().setDisableTipFlag(false);
                removeTipView();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsStore.getInstance().setDisableTipFlag(true);
                removeTipView();
            }
        });
    }

    /**
     * Clearing tipView after removal lets the next show build a fresh view.
     */
    private void removeTipView() {
        if (tipView != null) {
            windowManager.removeView(tipView);
            tipView = null;
        }
    }

    /**
     * Parameters are created on first use and kept; they match the lock and flash overlays: full
     * screen, portrait, shown over the keyguard.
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

}
