package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): an ad as the SDK hands it to the screens' listeners.
 */
public class AdData {

    public static final String adType = "native";

    protected AdConfig config;
}
