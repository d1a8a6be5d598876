/*
 * Delays runnables until a release time kept in uptime milliseconds. lock pushes that time
 * forward, and postWhenReleased either runs the runnable at once or queues it on a main-looper
 * handler for that time. Both methods lock the guard, so a lock and a post never interleave.
 */
package com.dorlebex.sdk.omid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Holds work back for a while: while locked, posted runnables wait until the lock has passed; when
 * not locked, they run at once. They run on the main thread.
 */
public class TimerGuard {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mReleaseTime = 0;

    public synchronized void lock(long millis) {
        // max keeps a longer earlier lock: lock(500) at uptime 1000, then lock(100) at 1100,
        // leaves the release at 1500, not 1200.
        mReleaseTime = Math.max(mReleaseTime, SystemClock.uptimeMillis() + millis);
    }

    public synchronized void postWhenReleased(Runnable runnable) {
        long now = SystemClock.uptimeMillis();
        // Running inline needs both a passed lock and a caller on the main thread, because a call
        // from another thread must still end up on the main thread.
        if (now >= mReleaseTime && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // When already released, the runnable is posted for now, which only moves it to the
            // main thread; postAtTime uses the same uptime clock as SystemClock.uptimeMillis.
            mHandler.postAtTime(runnable, Math.max(now, mReleaseTime));
        }
    }
}
