package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): string checks.
 */
public class StringHelper {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
