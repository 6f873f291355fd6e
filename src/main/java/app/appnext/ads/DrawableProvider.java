/*
 * Creates the gradient drawables that the screens use as backgrounds and highlights, building a
 * fresh object on every call.
 */
package app.appnext.ads;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The gradient backgrounds of the screens, the sweep highlight and the battery bar.
 */
public class DrawableProvider {

    private static GradientDrawable gradient(GradientDrawable.Orientation orientation, int... colors) {
        // A new drawable each time means a caller can change one, as getCardBackground does with
        // its corners, without affecting the others.
        return new GradientDrawable(orientation, colors);
    }

    public static Drawable getBackground() {
        return gradient(GradientDrawable.Orientation.TOP_BOTTOM, Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x0D, 0x47, 0xA1));
    }

    public static Drawable getHeaderBackground() {
        return gradient(GradientDrawable.Orientation.TOP_BOTTOM, Color.rgb(0x26, 0xA6, 0x9A), Color.rgb(0x00, 0x69, 0x5C));
    }

    public static Drawable getTopBarBackground() {
        return gradient(GradientDrawable.Orientation.TOP_BOTTOM, Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0x1B, 0x5E, 0x20));
    }

    public static Drawable getCardBackground() {
        GradientDrawable card = gradient(GradientDrawable.Orientation.TOP_BOTTOM, Color.WHITE, Color.rgb(0xEC, 0xEF, 0xF1));
        // 8 dp is converted to pixels so that the rounding looks the same at every screen density.
        card.setCornerRadius(ScreenUtil.dpToPx(8));
        return card;
    }

    public static Drawable getSweepDrawable() {
        // Only the middle colour stop is visible, so the drawable fades out toward both sides.
        return gradient(GradientDrawable.Orientation.LEFT_RIGHT, Color.TRANSPARENT, Color.argb(0xAA, 0xFF, 0xFF, 0xFF), Color.TRANSPARENT);
    }

    /**
     * Red when low, amber in the middle, green when high.
     */
    public static Drawable getBatteryDrawable(int level) {
        // The bounds are inclusive. Levels up to 20, including any negative level, take the first
        // colour. Levels 21 to 60 take the second, and 61 and above take the third.
        int color = level <= 20 ? Color.rgb(0xE5, 0x39, 0x35) : level <= 60 ? Color.rgb(0xFB, 0xC0, 0x2D) : Color.rgb(0x43, 0xA0, 0x47);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(color);
        return bar;
    }
}
