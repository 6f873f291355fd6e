/*
 * Animates a tick. start() runs progress from 0 to 1 over 800 ms and tells the optional listener
 * at the start and the end. onDraw turns the progress into two line segments scaled to the view's
 * size.
 */
package com.fast.charge.pro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a tick stroke by stroke after {@link #start()}: the short stroke, then the long one.
 */
public class TickView extends View {

    public interface Listener {
        void onTickStart();

        void onTickEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private float progress;

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // The stroke is 5 dp, converted with the screen density.
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener may be left unset; both callbacks check for null.
                if (listener != null) {
                    listener.onTickStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onTickEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // Points are fractions of the width and height. The short stroke runs from (20%, 50%) down
        // to the corner at (42%, 72%), and the long one from there up to (80%, 30%).
        float x0 = w * 0.2f, y0 = h * 0.5f, x1 = w * 0.42f, y1 = h * 0.72f, x2 = w * 0.8f, y2 = h * 0.3f;
        // The first third of the progress draws the short stroke, the rest the long one.
        float first = Math.min(1, progress * 3);
        // At progress 0.2, first is 0.6, so 60% of the short stroke is drawn. From progress 1/3
        // on, the short stroke is full.
        canvas.drawLine(x0, y0, x0 + (x1 - x0) * first, y0 + (y1 - y0) * first, paint);
        if (progress > 1 / 3f) {
            // Multiplied by 1.5 so the last two thirds map onto 0 to 1: progress 2/3 gives 0.5 and
            // progress 1 gives 1.
            float second = (progress - 1 / 3f) * 1.5f;
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * second, y1 + (y2 - y1) * second, paint);
        }
    }
}
