/*
 * Sets a view to fill its parent and take clicks and focus before it is shown as a full-screen
 * overlay.
 */
package app.appnext.ads;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils2 {

    /**
     * Readies an overlay view for a full-screen window: it fills the window and takes touches.
     */
    public static void prepare(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A clickable view consumes the touches it receives, so they stop here rather than
        // reaching views beneath it.
        view.setClickable(true);
        view.setFocusable(true);
    }
}
