/*
 * Builds and starts ObjectAnimators for the SDK's views: press feedback, popping in and out from a
 * screen point, panel slides, pulses, pushes, growing and dropping. Most methods go through start,
 * which sets the duration, attaches the optional listener and starts at once. clickItemAnimation
 * uses its own listener interface instead. Only translation, scale and alpha change, so layout
 * stays put, and each call reads the view's current size and position.
 */
package com.dorlebex.sdk.api.general.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * The SDK's view animations. Every listener callback fires, also for a 0 ms duration.
 */
public class GenAnimator {

    // animation names that the server's styles give for buttons
    public static final String PRESS_LEFT = "pressLeft";
    public static final String PRESS_RIGHT = "pressRight";
    public static final String PRESS_IN_OUT = "pressInOut";

    /**
     * Fixed durations; only the press, the grow and the panel close take the caller's duration.
     */
    private static final long POP_DURATION_MS = 300;
    private static final long PANEL_SLIDE_DURATION_MS = 300;
    private static final long PULSE_DURATION_MS = 200;
    private static final long DROP_DURATION_MS = 300;

    /**
     * Press feedback: the view shrinks a little and comes back.
     */
    public static void clickItemAnimation(View view, int durationMs, final ViewAnimationListener listener) {
        // Keyframes 1, 0.9 and 1 shrink the view to 90% at mid-time and back; e.g. 100 px wide
        // shows as 90 px.
        ObjectAnimator press = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f));
        press.setDuration(durationMs);
        // This listener is called without a null check, so callers must pass one.
        press.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        });
        press.start();
    }

    /**
     * The view grows out of the screen point popLocation {x, y} px.
     */
    public static void playPopInFromRightTop(View view, int[] popLocation, Animator.AnimatorListener listener) {
        playPop(view, popLocation, 0f, 1f, listener);
    }

    /**
     * The view shrinks back into the screen point popLocation {x, y} px.
     */
    public static void playPopOutToRightTop(View view, int[] popLocation, Animator.AnimatorListener listener) {
        playPop(view, popLocation, 1f, 0f, listener);
    }

    private static void playPop(View view, int[] popLocation, float from, float to, Animator.AnimatorListener listener) {
        int[] viewLocation = new int[2];
        // The screen position is read now, so the view should already be laid out.
        view.getLocationOnScreen(viewLocation);
        // The pivot is the pop point in the view's own coordinates; e.g. pop point 540,960 with
        // the view at 100,300 gives pivot 440,660.
        view.setPivotX(popLocation[0] - viewLocation[0]);
        view.setPivotY(popLocation[1] - viewLocation[1]);
        // Alpha runs together with scale, so the view also fades in or out.
        ObjectAnimator pop = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to),
                PropertyValuesHolder.ofFloat(View.ALPHA, from, to));
        start(pop, POP_DURATION_MS, listener);
    }

    /**
     * Slides the panel's container until its inner panel is on the screen.
     */
    public static void openPanelView(RelativeLayout container, RelativeLayout innerContainer, PANEL_TYPE panelType,
                                     Animator.AnimatorListener listener) {
        // Animates translationY back to 0, the laid-out place, from wherever the close left it.
        start(ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0f), PANEL_SLIDE_DURATION_MS, listener);
    }

    /**
     * Slides the panel's container over its edge until only the handle is left on the screen; 0 ms
     * puts it there at once.
     */
    public static void closePanelView(RelativeLayout container, long durationMs, RelativeLayout innerContainer,
                                      PANEL_TYPE panelType, Animator.AnimatorListener listener) {
        // TOP panels move up by the inner container's height and all others move down; e.g. a
        // height of 200 gives -200 or 200 px.
        float offScreen = panelType == PANEL_TYPE.TOP ? -innerContainer.getHeight() : innerContainer.getHeight();
        start(ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, offScreen), durationMs, listener);
    }

    /**
     * Opening and closing the handle play the same pulse.
     */
    public static void animateHandleOpen(View handle, Animator.AnimatorListener listener) {
        playPulse(handle, listener);
    }

    public static void animateHandleClose(View handle, Animator.AnimatorListener listener) {
        playPulse(handle, listener);
    }

    /**
     * The view grows in from nothing.
     */
    public static void playGrowAnimation(View view, long durationMs, long startDelayMs, TimeInterpolator interpolator,
                                         Animator.AnimatorListener listener) {
        // Starts from scale 0, so the view is invisible until it grows from its pivot.
        ObjectAnimator grow = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        // The delay comes before the duration runs; a null interpolator keeps the ObjectAnimator
        // default.
        grow.setStartDelay(startDelayMs);
        if (interpolator != null) {
            grow.setInterpolator(interpolator);
        }
        start(grow, durationMs, listener);
    }

    /**
     * Press feedback of a "next" button: a push to the left and back.
     */
    public static void playPressLeftAnimation(View view, Animator.AnimatorListener listener) {
        playPush(view, -1, listener);
    }

    /**
     * Press feedback of a "previous" button: a push to the right and back.
     */
    public static void playPressRightAnimation(View view, Animator.AnimatorListener listener) {
        playPush(view, 1, listener);
    }

    private static void playPush(View view, int direction, Animator.AnimatorListener listener) {
        // The distance is 15% of the width, signed by direction; e.g. width 200 with direction -1
        // moves to -30 px and back.
        float distance = direction * view.getWidth() * 0.15f;
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, distance, 0f), PULSE_DURATION_MS, listener);
    }

    /**
     * Press feedback of a button: it rises a little and settles back.
     */
    public static void playStandUpAnimation(View view, Animator.AnimatorListener listener) {
        playPulse(view, listener);
    }

    /**
     * The view drops in from above its place.
     */
    public static void playDropAnimation(View view, Animator.AnimatorListener listener) {
        // Starts raised by its bottom coordinate; e.g. bottom 400 starts at -400, so its bottom
        // edge begins at the parent's top.
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getBottom(), 0f), DROP_DURATION_MS, listener);
    }

    private static void playPulse(View view, Animator.AnimatorListener listener) {
        // Grows to 110% and back over 200 ms.
        start(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 1f)), PULSE_DURATION_MS, listener);
    }

    private static void start(ObjectAnimator animator, long durationMs, Animator.AnimatorListener listener) {
        animator.setDuration(durationMs);
        // A null listener is allowed here and is simply not attached.
        if (listener != null) {
            animator.addListener(listener);
        }
        // Starts at once on the calling thread, which for ObjectAnimator must be a Looper thread,
        // normally the main one.
        animator.start();
    }

    /**
     * Used by clickItemAnimation and told when the press starts and ends.
     */
    public interface ViewAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
