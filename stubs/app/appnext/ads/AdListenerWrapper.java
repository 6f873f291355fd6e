package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): forwards every callback to the caller's listener; only the first result of a load (loaded,
 * failed or the tracker's timeout) gets through.
 */
public class AdListenerWrapper<T> implements AdListener<T> {

    private final AdRequestTracker<T> tracker;
    private final AdListener<T> listener;

    public AdListenerWrapper(AdRequestTracker<T> tracker, AdConfig config, AdListener<T> listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void onLoad(T ad) {
        if (listener != null) listener.onLoad(ad);
    }

    @Override
    public void onLoaded(T ad) {
        if (tracker.finish() && listener != null) listener.onLoaded(ad);
    }

    @Override
    public void onFailed(T ad, int errorCode, String errorMessage, Object extra) {
        if (tracker.finish() && listener != null) listener.onFailed(ad, errorCode, errorMessage, extra);
    }

    @Override
    public void onShown(T ad) {
        if (listener != null) listener.onShown(ad);
    }

    @Override
    public void onBind(T ad) {
        if (listener != null) listener.onBind(ad);
    }

    @Override
    public void onImpression(T ad) {
        if (listener != null) listener.onImpression(ad);
    }

    @Override
    public void onDismissed(T ad) {
        if (listener != null) listener.onDismissed(ad);
    }

    @Override
    public void onClicked(T ad) {
        if (listener != null) listener.onClicked(ad);
    }

    @Override
    public void onLeave(T ad) {
        if (listener != null) listener.onLeave(ad);
    }

    @Override
    public void onRewarded(T ad, AdReward reward) {
        if (listener != null) listener.onRewarded(ad, reward);
    }
}
