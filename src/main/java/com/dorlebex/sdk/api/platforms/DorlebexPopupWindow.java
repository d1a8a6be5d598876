/*
 * Wraps a PopupWindow around a FrameLayout that holds at most one view. show() places it with
 * showAtLocation at the chosen gravity, shifted by an x,y offset. When draggable, touches on the
 * content change that offset and move the window in place. Gravity and offset only take effect
 * when the window is not already showing.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A window that floats over the activity at a gravity, holding one view; a draggable one follows
 * the user's finger.
 */
public class DorlebexPopupWindow {

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;
    /**
     * The window's content: it holds the single child view and receives the drag touches.
     */
    private final FrameLayout mContent;
    private int mGravity;
    private boolean mIsDraggable = false;
    // the window's offset from its gravity's place, and where the drag touched down
    private int mX;
    private int mY;
    private float mTouchX;
    private float mTouchY;

    public DorlebexPopupWindow(Activity activity, int width, int height) {
        mActivity = activity;
        mContent = new FrameLayout(activity);
        mPopupWindow = new PopupWindow(mContent, width, height);
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When not draggable, this returns false and the touch goes on to the frame's
                // normal handling.
                return mIsDraggable && drag(event);
            }
        });
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setDraggable(boolean isDraggable) {
        mIsDraggable = isDraggable;
    }

    /**
     * The window's view; handing the same view again changes nothing.
     */
    public void addView(View view) {
        // Already in this window, so nothing is detached or rebuilt.
        if (view.getParent() == mContent) {
            return;
        }
        // A view can have only one parent, and adding it to the frame would throw while it is
        // still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Keeps the frame to one child; the previous view is dropped.
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /**
     * Shows the window, on the UI thread, as hide() hides it: callers may be on another thread.
     */
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call while showing leaves the window where it is, even if the gravity
                // or offset changed since.
                if (!mPopupWindow.isShowing()) {
                    // The decor view only supplies the window token. The position comes from the
                    // gravity and the mX, mY offset, which an earlier drag may have changed.
                    mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), mGravity, mX, mY);
                }
            }
        });
    }

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.dismiss();
            }
        });
    }

    private boolean drag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keeps the finger's distance from the current offset. Example: with offset 100 and
            // the finger at raw x 340, mTouchX is 240.
            mTouchX = event.getRawX() - mX;
            mTouchY = event.getRawY() - mY;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Continuing the example: the finger moving to raw x 400 gives offset 160, so the
            // window moves the same 60 px as the finger.
            mX = (int) (event.getRawX() - mTouchX);
            mY = (int) (event.getRawY() - mTouchY);
            // -1 for width and height keeps the current size; only the position changes.
            mPopupWindow.update(mX, mY, -1, -1);
        }
        // While dragging, every event is consumed, up and cancel included, so the frame's own
        // handling never sees them.
        return true;
    }
}
