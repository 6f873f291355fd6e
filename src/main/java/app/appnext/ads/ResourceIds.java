/*
 * Aliases the app's generated layout and id values under the lock module's own nested class names.
 * Lock code refers to ResourceIds.layout and ResourceIds.id, so only this file depends on the
 * app's R package.
 */
package app.appnext.ads;

import com.fast.charger.lite.R;

/**
 * The lock module's names for the app's resources.
 */
public class ResourceIds {

    public static class layout {
        public static final int lock_disable_tip = R.layout.lock_disable_tip;
        public static final int lock_light = R.layout.lock_light;
    }

    public static class id {
        public static final int rlRoot = R.id.rlRoot;
        public static final int ivClose = R.id.ivClose;
        public static final int tvYes = R.id.tvYes;
        public static final int tvNo = R.id.tvNo;
        public static final int ivLight = R.id.ivLight;
    }
}
