/*
 * Stand-in for the Unity Ads SDK, an ad service that is not rebuilt here (README): the members that
 * UnityAdsAdDisplayer calls. It serves no ads: initialization completes, a load after it reports the
 * placement loaded, and a show of a loaded placement starts and completes. Each callback comes on the
 * main thread, after the call that asked for it.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    /**
     * Each enum holds only the values this stub reports; the SDK's enums have more.
     */
    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { INITIALIZE_FAILED }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final String TAG = "UnityAds";

    /**
     * How the next show ends: COMPLETED, unless a test has the user skip it.
     */
    public static UnityAdsShowCompletionState nextShowCompletionState = UnityAdsShowCompletionState.COMPLETED;

    private static boolean sIsInitialized = false;
    private static final Set<String> sLoadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    /**
     * context is unused and initialization always succeeds without any network call; the SDK
     * fetches its configuration and can fail.
     */
    public static void initialize(Context context, String gameId, boolean testMode,
            final IUnityAdsInitializationListener listener) {
        Log.i(TAG, "initialize " + gameId + (testMode ? " in test mode" : ""));
        post(new Runnable() {
            @Override
            public void run() {
                sIsInitialized = true;
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!sIsInitialized) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
                    return;
                }
                sLoadedPlacements.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * activity and showOptions are ignored and no ad appears; the SDK opens a full-screen ad
     * activity.
     */
    public static void show(Activity activity, final String placementId, UnityAdsShowOptions showOptions,
            final IUnityAdsShowListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!sLoadedPlacements.remove(placementId)) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, placementId + " is not loaded");
                    return;
                }
                UnityAdsShowCompletionState state = nextShowCompletionState;
                nextShowCompletionState = UnityAdsShowCompletionState.COMPLETED;
                Log.i(TAG, "show " + placementId + ": " + state);
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, state);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
