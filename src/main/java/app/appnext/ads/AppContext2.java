package app.appnext.ads;

import android.content.Context;

/**
 * Another name for {@link AppContext}'s holder.
 */
public class AppContext2 {

    public static Context getContext() {
        return AppContext.getContext();
    }
}
