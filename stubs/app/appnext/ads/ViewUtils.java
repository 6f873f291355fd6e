package app.appnext.ads;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad SDK (not rebuilt here): view helpers.
 */
public class ViewUtils {

    /** Holds the view without keeping it alive while its image loads. */
    public static WeakReference<View> wrap(View view) {
        return new WeakReference<>(view);
    }
}
