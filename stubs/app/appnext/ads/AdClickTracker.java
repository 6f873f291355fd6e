package app.appnext.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK (not rebuilt here): records the tracking urls it is given instead of calling them.
 */
public class AdClickTracker {

    public final List<String> trackedUrls = new ArrayList<>();

    public void track(String url) {
        LogUtil.log("AdClickTracker", "track " + url);
        trackedUrls.add(url);
    }
}
