package app.appnext.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK (not rebuilt here): makes the view an adapter binds its ad into.
 */
public interface ViewHolderFactory {
    NativeViewHolder create(ViewGroup container);
}
