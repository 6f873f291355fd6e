package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): the callbacks of an ad adapter.
 */
public interface AdListener<T> {

    interface AdReward {
    }

    void onLoad(T ad);

    void onLoaded(T ad);

    void onFailed(T ad, int errorCode, String errorMessage, Object extra);

    void onShown(T ad);

    void onBind(T ad);

    void onImpression(T ad);

    void onDismissed(T ad);

    void onClicked(T ad);

    void onLeave(T ad);

    void onRewarded(T ad, AdReward reward);
}
