package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): hands out the adapters' logs.
 */
public class LoggerProvider {

    public static Logger2 get(String tag) {
        return new Logger2(tag);
    }
}
