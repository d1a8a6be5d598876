package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Static helpers shared by the SDK's views.
 */
public class Utils {

    public static int dpTOpx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Calls the listener once, after the view's next layout pass.
     */
    public static void setOnGlobalLayoutFinishListener(final View view, final OnGlobalLayoutFinishedListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onLayoutFinished();
            }
        });
    }

    public interface OnGlobalLayoutFinishedListener {
        void onLayoutFinished();
    }
}
