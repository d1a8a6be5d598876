/*
 * Extends Dialog with an openDialog/closeDialog pair and turns lifecycle events into hooks that
 * subclasses can override. While the dialog is started, it listens for configuration changes and
 * reports only real orientation switches. onStart and onStop report visibility, and window focus
 * changes are passed on. openDialog uses a reentrancy flag, so a subclass's show override can call
 * openDialog again without looping.
 */
package com.dorlebex.sdk.api.general;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: opening and closing, and hooks for the window's visibility, focus and
 * orientation.
 */
public class BaseDialog extends Dialog {

    // the context that the dialog was built with
    protected Context mCallingActivity;
    // set by subclasses while an open is asked for but not yet shown
    protected boolean mIsWaitingToOpen = false;

    private Handler mHandler;
    /**
     * True only while openDialog's own call to show is running.
     */
    private boolean mIsOpening = false;
    /**
     * Last orientation seen; onStart sets it, so the first change is compared against the state
     * the dialog started in.
     */
    private int mOrientation;

    private final ComponentCallbacks mConfigurationCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Other configuration changes, and repeats of the same orientation, are ignored.
            if (newConfig.orientation != mOrientation) {
                mOrientation = newConfig.orientation;
                onDialogOrientationChange(mOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public BaseDialog(Context context, int themeResId) {
        this(context, themeResId, false);
    }

    public BaseDialog(Context context, int themeResId, boolean isFullScreen) {
        super(context, themeResId);
        mCallingActivity = context;
        // FLAG_FULLSCREEN is added only when asked for and when the window exists.
        if (isFullScreen && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows the dialog at once. A subclass's show() that comes back here through openDialog() gets
     * the plain Dialog show.
     */
    public void openDialog() {
        // A second entry during the same open comes from a subclass's show; going straight to
        // Dialog.show stops the loop openDialog, show, openDialog.
        if (mIsOpening) {
            super.show();
            return;
        }
        mIsOpening = true;
        try {
            show();
        } finally {
            // Reset in finally, so a show that throws does not leave later opens bypassing the
            // subclass's show.
            mIsOpening = false;
        }
    }

    public void closeDialog() {
        // Every close also cancels a pending open.
        mIsWaitingToOpen = false;
        dismiss();
    }

    public boolean getIsCanOpen() {
        // Always true here; subclasses can override it to refuse opening.
        return true;
    }

    protected Handler getMyHandlerInstance() {
        // Created on first use and bound to the main looper, so work posted to it runs on the UI
        // thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mOrientation = getContext().getResources().getConfiguration().orientation;
        // Registered in onStart and removed in onStop, so the orientation hook fires only while
        // the dialog is started and the callbacks do not outlive it.
        getContext().registerComponentCallbacks(mConfigurationCallbacks);
        onDialogWindowVisibilityChange(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContext().unregisterComponentCallbacks(mConfigurationCallbacks);
        onDialogWindowVisibilityChange(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onDialogFocusChange(hasFocus);
    }

    protected void onDialogWindowVisibilityChange(boolean hasWindowFocus) {
    }

    protected void onDialogFocusChange(boolean hasFocus) {
    }

    protected void onDialogOrientationChange(boolean isLandscape) {
    }
}
