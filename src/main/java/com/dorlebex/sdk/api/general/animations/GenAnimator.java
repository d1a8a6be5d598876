package com.dorlebex.sdk.api.general.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * The SDK's view animations. Every listener callback fires, also for a 0 ms duration.
 */
public class GenAnimator {

    // animation names that the server's styles give for buttons
    public static final String PRESS_LEFT = "pressLeft";
    public static final String PRESS_RIGHT = "pressRight";
    public static final String PRESS_IN_OUT = "pressInOut";

    private static final long POP_DURATION_MS = 300;

    /**
     * Press feedback: the view shrinks a little and comes back.
     */
    public static void clickItemAnimation(View view, int durationMs, final ViewAnimationListener listener) {
        ObjectAnimator press = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f));
        press.setDuration(durationMs);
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
        view.getLocationOnScreen(viewLocation);
        view.setPivotX(popLocation[0] - viewLocation[0]);
        view.setPivotY(popLocation[1] - viewLocation[1]);
        ObjectAnimator pop = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to),
                PropertyValuesHolder.ofFloat(View.ALPHA, from, to));
        pop.setDuration(POP_DURATION_MS);
        pop.addListener(listener);
        pop.start();
    }

    public interface ViewAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
