/*
 * Draws a white ring clockwise from the top. startScan animates the sweep from 0 to 360 degrees
 * over 1.5 s, storing each frame's angle and redrawing. When the animator ends, the listener is
 * called once.
 */
package com.fast.charge.pro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a circular scan that sweeps once round, then tells its listener.
 */
public class CleanCircleView extends View {

    public interface OnScanFinishListener {
        void onScanFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float sweep;

    public CleanCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 6 dp converted with the density: 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void startScan(final OnScanFinishListener listener) {
        // Each call starts its own animator. Overlapping calls both write sweep, and each calls
        // its own listener at its end.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360).setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Called without a null check, so startScan needs a listener.
                listener.onScanFinish();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // The stroke straddles the arc's path by half its width. Insetting by the full width keeps
        // it inside the view: an 18 px stroke in a 300 px view gives an oval from 18 to 282.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is twelve o'clock, a positive sweep runs clockwise, and false leaves out the
        // lines to the centre.
        canvas.drawArc(bounds, -90, sweep, false, paint);
    }
}
