package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): the settings of one load.
 */
public class AdConfig {

    final int count;

    AdConfig(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
