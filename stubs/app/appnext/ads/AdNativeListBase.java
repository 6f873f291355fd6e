package app.appnext.ads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the ad SDK (not rebuilt here): the base of an adapter that loads several native ads at once.
 */
public abstract class AdNativeListBase extends AdData {

    public abstract void load(Context context, Map<String, Object> config, AdListener<AdNativeListBase> adListener);

    public abstract void destroy();
}
