package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): the kinds of video ad.
 */
public enum AdSubType {
    FULL_SCREEN(1), REWARDED(2);

    private final int value;

    AdSubType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
