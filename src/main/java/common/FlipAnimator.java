/*
 * Builder collects the card layout, its front and back child ids, the mode and the scale.
 * animate() then rotates the layout about X or Y from its current angle by the given degrees and
 * shrinks it toward the scale mid-turn. In MODE_SWAP it exchanges the cards at half-way. Touches
 * are off during the turn unless interactive, and the caller's listener is attached to the same
 * animator.
 */
package common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns a card layout about an axis. In {@link #MODE_SWAP} the back card takes the front card's
 * place half-way through the turn.
 */
public class FlipAnimator {

    public static final int AXIS_X = 1;
    public static final int AXIS_Y = 2;
    public static final int MODE_TURN = 1;
    public static final int MODE_SWAP = 2;

    private final View layout;
    private final View front;
    private final View back;
    private final int mode;
    private final float scale;
    private boolean interactive = true;

    private FlipAnimator(Builder builder) {
        layout = builder.layout;
        // The card views are resolved once, here, so ids changed on the Builder afterwards have no
        // effect on this instance.
        front = layout.findViewById(builder.frontId);
        back = layout.findViewById(builder.backId);
        mode = builder.mode;
        scale = builder.scale;
    }

    /**
     * When not interactive, the card takes no touches while it turns.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void animate(final int axis, final float degrees, long millis, final Animator.AnimatorListener listener) {
        // Starts from the current rotation, so calls add up: two 180-degree turns leave the layout
        // at 360 degrees.
        final float start = axis == AXIS_X ? layout.getRotationX() : layout.getRotationY();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private boolean swapped;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                if (axis == AXIS_X) {
                    layout.setRotationX(start + degrees * f);
                } else {
                    layout.setRotationY(start + degrees * f);
                }
                // The card shrinks towards the given scale at half-way and grows back.
                float s = 1 - (1 - scale) * (float) Math.sin(Math.PI * f);
                layout.setScaleX(s);
                layout.setScaleY(s);
                // swapped belongs to this call's update listener, so the swap happens once per
                // turn even when several frames pass 0.5. MODE_TURN never changes visibility.
                if (mode == MODE_SWAP && !swapped && f >= 0.5f) {
                    swapped = true;
                    front.setVisibility(View.INVISIBLE);
                    back.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Touches are turned off only after setInteractive(false); the end callback turns
                // them on again in every case.
                layout.setEnabled(interactive);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setEnabled(true);
            }
        });
        // Added after the enabling listener, so at the end the layout is enabled before the
        // caller's onAnimationEnd runs.
        animator.addListener(listener);
        animator.start();
    }

    public static class Builder {
        private final View layout;
        private int frontId;
        private int backId;
        /**
         * Defaults are MODE_SWAP and scale 1, which means no shrinking.
         */
        private int mode = MODE_SWAP;
        private float scale = 1f;

        public Builder(View layout) {
            this.layout = layout;
        }

        public Builder setCardIds(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public FlipAnimator build() {
            return new FlipAnimator(this);
        }
    }
}
