package app.appnext.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Stand-in for the ad SDK (not rebuilt here): the base of a native ad adapter.
 */
public abstract class AdBase extends AdData {

    public abstract void load(Context context, Map<String, Object> config, AdListener<AdBase> adListener);

    public abstract void destroy();

    /** Binds the loaded ad into a view that the factory makes; null when there is nothing to show. */
    public View createView(Context context, ViewHolderFactory viewHolderFactory, ViewGroup container) {
        return null;
    }
}
