/*
 * Shows a short full-screen flash in a system-level overlay window. A light image is swept
 * diagonally from the bottom-right to the top-left while it stretches vertically, and then the
 * window is removed. show adds the flash only when none is already up and the lock screen is not
 * showing. The window manager and layout parameters are made on first use and reused. The flash is
 * removed when its vertical sweep ends or on the first touch-down, and removeLightView resets
 * lightView to null so that a later show can start again.
 */
package app.appnext.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class LightWindow {

    private static LightWindow instance;

    /**
     * Doubles as the "flash is up" marker: it is non-null from inflation until removal, and show
     * checks it to avoid stacking a second flash.
     */
    private View lightView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView lightImage;

    private LightWindow() {
    }

    public static LightWindow getInstance() {
        if (instance == null)
            instance = new LightWindow();
        return instance;
    }

    public void show() {
        Logger.log("  创建了闪光 ");
        // when the lock keyguard exists, we don't need to show the light view.
        if (lightView == null && !LockViewProvider.getInstance().isLockShowing()) {
            // The parameters are built once, but a new view is inflated on every accepted show.
            initWindowParams();
            addLightView();
        }
    }


    private void addLightView() {
        try {
            lightView = View.inflate(AppContext.getContext(), ResourceIds.layout.lock_light, null);
            lightImage = lightView.findViewById(ResourceIds.id.ivLight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists only from API 16, so older releases fall back to
                // setBackgroundDrawable with the same drawable.
                lightImage.setBackground(LightDrawableFactory.createLightDrawable());
            } else {
                lightImage.setBackgroundDrawable(LightDrawableFactory.createLightDrawable());
            }
            windowManager.addView(lightView, layoutParams);
            // The window is full screen and returns true for every event, so no touch passes
            // through while the flash is up; only ACTION_DOWN removes it.
            lightView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // consume the touch event
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        removeLightView();
                    }
                    return true;
                }
            });
            // when the lock keyguard show, the light remove automatically . check again.
            if (LockViewProvider.getInstance().isLockShowing()) {
                removeLightView();
            } else {
                startAnimation();
            }
        } catch (Throwable throwable) {
            // A flash that was never added is dropped, so the next show adds one again.
            if (lightView != null && lightView.getParent() == null) {
                lightView = null;
            }
        }
    }

    // play the animation
    private void startAnimation() {
        {
            // Starts one screen width off the right edge and ends one width off the left; for a
            // width of 1080 that is 1080 to -1080 over 600 ms, accelerating.
            ValueAnimator animatorX = ValueAnimator.ofFloat(ScreenUtil.getScreenWidth(), -ScreenUtil.getScreenWidth()).setDuration(600);
            animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float x = (float) (animation.getAnimatedValue());
                    lightImage.setX(x);
                }
            });
            animatorX.setInterpolator(new AccelerateInterpolator());
            animatorX.start();

        }
        {
            // Runs over the same 600 ms as the X and scale animators, which start in the same
            // call, so all three stay in step and this one's end listener can stand for the whole
            // effect.
            ValueAnimator animatorY = ValueAnimator.ofFloat(ScreenUtil.getScreenHeight(), -ScreenUtil.getScreenHeight()).setDuration(600);
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float y = (float) (animation.getAnimatedValue());
                    lightImage.setY(y);
                }
            });
            // Only this animator changes visibility and removes the view, so its start and end
            // bracket the visible flash.
            animatorY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    lightImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    removeLightView();
                }
            });
            animatorY.setInterpolator(new AccelerateInterpolator());
            animatorY.start();
        }
        {
            // Stretches only vertically, from 1x to 3x, while the width stays the same.
            ValueAnimator animatorScale = ValueAnimator.ofFloat(1, 3).setDuration(600);
            animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float s = (float) (animation.getAnimatedValue());
                    lightImage.setScaleY(s);
                }
            });
            animatorScale.setInterpolator(new AccelerateInterpolator());
            animatorScale.start();
        }
    }

    /**
     * The null check makes a second call harmless, for example a touch that removes the view
     * before the animation ends and calls this again.
     */
    private void removeLightView() {
        if (lightView != null) {
            windowManager.removeView(lightView);
            lightView = null;
            Logger.log("  删除了闪光 ");
        }
    }

    /**
     * Full-screen, portrait, system-error-type window whose flags let it appear over the keyguard;
     * the same setup is used by the other overlays in this package.
     */
    private void initWindowParams() {
        if (windowManager == null)
            windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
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
