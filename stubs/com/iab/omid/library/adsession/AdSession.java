package com.iab.omid.library.adsession;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the IAB Open Measurement SDK's ad session (no registry here serves that SDK). It
 * measures nothing: it keeps the ad view and whether the session runs, and logs its start and
 * finish.
 */
public class AdSession {

    private static final String TAG = "OMID";

    private final View mAdView;
    private boolean mIsStarted = false;
    private boolean mIsFinished = false;

    private AdSession(View adView) {
        mAdView = adView;
    }

    /**
     * Unlike the real SDK, which takes a configuration and a context and gets the view from
     * registerAdView, the ad view comes in at creation.
     */
    public static AdSession createAdSession(View adView) {
        return new AdSession(adView);
    }

    public void start() {
        if (!mIsStarted && !mIsFinished) {
            mIsStarted = true;
            Log.d(TAG, "session started for " + mAdView);
        }
    }

    public void finish() {
        if (mIsStarted && !mIsFinished) {
            mIsFinished = true;
            Log.d(TAG, "session finished for " + mAdView);
        }
    }
}
