/*
 * A two-view text switcher: makeView builds both large, white, centred labels, and next() prepares
 * the slide animations for the chosen direction. setText then writes into the hidden label and
 * flips to it, which runs those animations. Callers call next() before setText; otherwise the
 * previously set animations, or none, are used.
 */
package com.fast.charge.pro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A text switcher whose new text scrolls in vertically: from below when counting up
 * ({@link #setIsDown2Up(boolean)} true), from above when counting down.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private boolean down2Up = true;

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory calls makeView at once for each of the two children that setText flips
        // between.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        return text;
    }

    public void setIsDown2Up(boolean down2Up) {
        this.down2Up = down2Up;
    }

    /** Puts the text on the hidden view and scrolls it in. */
    @Override
    public void setText(CharSequence text) {
        ((TextView) getChildAt(1 - getDisplayedChild())).setText(text);
        // 1 - getDisplayedChild() picks the child not on screen: with child 0 shown, the text goes
        // into child 1, and showNext brings it in.
        showNext();
    }

    /**
     * Readies the scroll in the set direction; the following setText runs it.
     */
    public void next() {
        // Offsets are in multiples of the view's own height. Counting up, the new text enters from
        // one height below (1 to 0) while the old text leaves upward (0 to -1). Counting down,
        // both signs flip.
        float from = down2Up ? 1 : -1;
        setInAnimation(slide(from, 0));
        setOutAnimation(slide(0, -from));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(250);
        return animation;
    }
}
