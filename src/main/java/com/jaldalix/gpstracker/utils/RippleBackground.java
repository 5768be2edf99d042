package com.jaldalix.gpstracker.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.jaldalix.gpstracker.R;

/**
 * A RelativeLayout that draws rings spreading out from its centre behind its children, used on the
 * SOS countdown screen. The rings run from startRippleAnimation until the view leaves the window.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * Three rings a third of a cycle apart. At progress 0.5 they sit at phases 0.5, 0.83 and 0.17.
     */
    private static final int RIPPLE_COUNT = 3;
    /**
     * One cycle in milliseconds: each ring takes 3 s to grow from the centre to full size.
     */
    private static final long RIPPLE_DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorRedLight));
    }

    /**
     * Starts the rings. A second call while they run changes nothing.
     */
    public void startRippleAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // Each frame redraws, and dispatchDraw reads progress.
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would otherwise keep the view, and its screen, alive.
        if (animator != null) {
            // After cancel the animator stays set but is not running, so no rings are drawn and
            // startRippleAnimation builds a new one.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * A ViewGroup without a background skips its own onDraw, so the rings are drawn here, where
     * drawing always passes.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null && animator.isRunning()) {
            // Rings reach the nearer edge: on a 300 × 500 view the radius grows up to 150.
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // The rings are spread evenly over one cycle; each grows and fades out.
                float phase = (progress + (float) i / RIPPLE_COUNT) % 1f;
                // Alpha falls from 255 at the centre to 0 at full size, so the jump back to phase
                // 0 is not seen.
                paint.setAlpha((int) ((1f - phase) * 255));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, phase * maxRadius, paint);
            }
        }
        // Called after the rings so the children draw on top of them.
        super.dispatchDraw(canvas);
    }
}
