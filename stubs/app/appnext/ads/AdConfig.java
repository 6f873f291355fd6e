package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): the settings of one load.
 */
public class AdConfig {

    final String key;
    final int count;

    AdConfig(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
