package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): the screens' listener of a load; its failure handling logs.
 */
public abstract class AdListener2 {

    public abstract void onLoaded(Object adData);

    public void onFailed(Object adData, int code, String message, Object extra) {
        LogUtil.log("AdListener2", "load failed code=" + code + " msg=" + message);
    }
}
