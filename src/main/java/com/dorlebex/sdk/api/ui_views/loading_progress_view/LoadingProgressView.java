/*
 * Draws a spinner by repainting a fixed arc at a start angle that a repeating ValueAnimator sweeps
 * from 0 to 360 degrees once a second. startLoadingAnimation shows the view and builds the
 * animator only when none exists. stopLoadingAnimation cancels the animator, drops it and hides
 * the view, so the next start builds a new one. onDraw fits the arc into the centred square of the
 * view.
 */
package com.dorlebex.sdk.api.ui_views.loading_progress_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * A loading spinner: a white arc turning inside the view's square. Hidden until
 * {@link #startLoadingAnimation()}.
 */
public class LoadingProgressView extends View {

    /**
     * A 270-degree sweep leaves a 90-degree gap, which makes the rotation visible.
     */
    private static final float ARC_SWEEP_ANGLE = 270f;
    private static final long ROTATION_DURATION_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private ValueAnimator mAnimator;
    private float mStartAngle;

    public LoadingProgressView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(Utils.dpTOpx(context, 4));
        setVisibility(GONE);
    }

    public void startLoadingAnimation() {
        setVisibility(VISIBLE);
        // A second start while running only makes the view visible again; it does not stack a
        // second animator.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(ROTATION_DURATION_MS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame stores the new angle and asks for a redraw, which onDraw
                // then uses as the arc's start.
                mStartAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopLoadingAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        setVisibility(GONE);
    }

    /**
     * Sets the arc's stroke width to a tenth of the given size in pixels.
     */
    public void setCircleWidthRelativeToSize(int size) {
        // A size of 200 px gives a 20 px stroke; a size of 5 gives 0.5, which is raised to the 1
        // px floor.
        mPaint.setStrokeWidth(Math.max(1f, size / 10f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth(), getHeight());
        // The arc's bounds are inset by half the stroke width so the stroke is not clipped at the
        // square's edge. For a 300x200 view with a 10 px stroke: side 200, inset 5, left 55, top
        // 5, right 245, bottom 195.
        float inset = mPaint.getStrokeWidth() / 2f;
        float left = (getWidth() - side) / 2f + inset;
        float top = (getHeight() - side) / 2f + inset;
        mArcBounds.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
        canvas.drawArc(mArcBounds, mStartAngle, ARC_SWEEP_ANGLE, false, mPaint);
    }
}
