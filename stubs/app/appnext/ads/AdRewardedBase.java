package app.appnext.ads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the ad SDK (not rebuilt here): the base of a full-screen or rewarded video adapter.
 */
public abstract class AdRewardedBase extends AdData {

    public abstract void load(Context context, Map<String, Object> config, AdListener<AdRewardedBase> adListener);

    public abstract void show();

    public abstract void onPause(Context activity);

    public abstract void onResume(Context activity);

    public abstract void onDestroy(Context activity);

    public abstract void destroy();
}
