/*
 * Builds a BaseInterstitial and then marks its wrapper as a local request, so the flag holds for
 * everything done with the wrapper afterwards.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;

/**
 * An interstitial that the SDK launches itself: it shows as soon as it is ready and reports to
 * no listener.
 */
public class LocalIntrst extends BaseInterstitial {

    public LocalIntrst(Activity activity, DorlebexInterstitial.AD_TYPE adType) {
        super(activity, adType);
        // The flag is set only after the base constructor returns, so anything that constructor
        // does with the wrapper still sees it unset.
        mIntrstWrapper.setIsLocalRequest(true);
    }
}
