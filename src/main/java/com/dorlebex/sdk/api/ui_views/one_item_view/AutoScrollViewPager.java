/*
 * Runs auto scroll with a single Runnable on a main-looper Handler; the Runnable reposts itself
 * every mInterval and moves the pager on by one page. startAutoScroll removes any pending post
 * before scheduling a new one, so only one chain ever runs, and stopAutoScroll removes it. Touches
 * reach ViewPager's own handling only while mIsBlocked is false.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that, while auto scroll is on, moves to the next page every interval. While
 * mIsBlocked is set, it takes no swipes.
 */
public class AutoScrollViewPager extends ViewPager {

    public boolean mIsBlocked = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This is read again at every repost, so a new interval takes effect from the next step.
     */
    private int mInterval;
    private boolean mIsAutoScrollOn = false;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // posted before the move, so a page change that restarts auto scroll replaces it
            mHandler.postDelayed(this, mInterval);
            // Moving on by one with no wrap relies on the adapter's count being large enough to
            // keep going.
            setCurrentItem(getCurrentItem() + 1);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public boolean isAutoScrollOn() {
        return mIsAutoScrollOn;
    }

    /**
     * The first move comes after the delay, the next ones every interval.
     */
    public void startAutoScroll(int delay) {
        // Removing the pending step first keeps repeated starts from running parallel chains.
        mHandler.removeCallbacks(mScrollStep);
        mIsAutoScrollOn = true;
        mHandler.postDelayed(mScrollStep, delay);
    }

    public void stopAutoScroll() {
        mIsAutoScrollOn = false;
        mHandler.removeCallbacks(mScrollStep);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While blocked, the pager neither takes a swipe from its children nor consumes a touch
        // itself.
        return !mIsBlocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mIsBlocked && super.onTouchEvent(ev);
    }
}
