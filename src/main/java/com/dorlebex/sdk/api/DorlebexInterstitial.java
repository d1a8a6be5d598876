/*
 * Names the SDK's full-screen ad and its two kinds; loading and showing come from
 * BaseInterstitial, which receives the activity and the AD_TYPE.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * An interstitial or rewarded video ad: loadAd(), then show() once the listener hears onReady().
 */
public class DorlebexInterstitial extends BaseInterstitial {

    public static final String TAG = DorlebexInterstitial.class.getSimpleName();

    /**
     * Passed to the superclass to choose between a plain interstitial and a rewarded video.
     */
    public enum AD_TYPE {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    public DorlebexInterstitial(Activity activity, AD_TYPE adType) {
        super(activity, adType);
    }
}
