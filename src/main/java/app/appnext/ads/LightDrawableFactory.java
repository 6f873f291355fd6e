/*
 * Creates a diagonal highlight drawable, a new one on each call, so each user can resize or
 * animate its own copy.
 */
package app.appnext.ads;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class LightDrawableFactory {

    /** A diagonal streak of light, fading out at both edges. */
    public static Drawable createLightDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.TRANSPARENT, Color.argb(0xCC, 0xFF, 0xFF, 0xFF), Color.TRANSPARENT});
    }
}
