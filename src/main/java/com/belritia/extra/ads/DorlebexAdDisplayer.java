package com.belritia.extra.ads;

import android.os.Handler;
import android.os.Looper;

import com.belritia.dogsim.DogSim;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAdCallback;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAd;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAdCallback;
import net.dorlebex.sdk.Dorlebex;
import net.dorlebex.sdk.DorlebexError;
import net.dorlebex.sdk.DorlebexInitializationListener;

/**
 * Loaded ads and their ready flags live in static fields that SDK callbacks fill after setup, so
 * this state is shared by every instance.
 */
public class DorlebexAdDisplayer extends AbstractAdDisplayer {
    public static DorlebexInterstitialAd mDorlebexInterstitial;
    public static boolean bInterstitialLoaded = false;
    public static DorlebexInterstitialAdCallback mDorlebexInterstitialCallback;
    public static DorlebexRewardedAd mDorlebexRewarded;
    public static boolean bRewardedLoaded = false;
    public static DorlebexRewardedAdCallback mDorlebexRewardedCallback;
    // A failed load is tried again after this long.
    private static final long RELOAD_AFTER_FAILURE_MS = 30000;

    @Override
    public boolean isInterstitialAvailable() {
        DogSim.Log("Dorlebex is interstitial available? " + (mDorlebexInterstitial != null && bInterstitialLoaded));
        // Available only after onAdLoaded stored an ad and the flag is still set. Close and
        // failure callbacks clear the flag but keep the old ad reference.
        return mDorlebexInterstitial != null && bInterstitialLoaded;
    }

    @Override
    public boolean isRewardedAvailable() {
        DogSim.Log("Dorlebex is rewarded available? " + (mDorlebexRewarded != null && bRewardedLoaded));
        return mDorlebexRewarded != null && bRewardedLoaded;
    }

    @Override
    public void displayRewarded() {
        // Rechecked so that a direct call with nothing loaded does nothing instead of reaching a
        // null ad.
        if (isRewardedAvailable()) {
            DogSim.Log("Dorlebex rewarded show");
            mDorlebexRewarded.show();
        }
    }

    @Override
    public void displayInterstitial() {
        if (isInterstitialAvailable()) {
            DogSim.Log("Dorlebex interstitial show");
            mDorlebexInterstitial.show();
        }
    }

    @Override
    public void setGDPR() {
        DogSim.Log("DORLEBEX GDPR");
    }

    @Override
    public void setup() {
        // Ads are requested only from onInitSuccess. After onInitError nothing loads, and both
        // availability checks keep returning false.
        DogSim.Log("DORLEBEX setup in process");
        // Initialize the Dorlebex SDK with your publisherId and securityToken.
        Dorlebex.initialize(DogSim.oThis, "YOUR_DORLEBEX_PUBLISHER_ID", "YOUR_DORLEBEX_SECURITY_TOKEN", new DorlebexInitializationListener() {

            // Notify the result of the Dorlebex SDK initialization process.
            @Override
            public void onInitError(DorlebexError error) {
                DogSim.Log("DORLEBEX onInitError");
            }

            @Override
            public void onInitSuccess() {
                // The callbacks are kept in static fields so that onAdClosed can pass the same
                // callback to the next load.
                DogSim.Log("DORLEBEX onInitSuccess");


                /**
                 * INITIALIZE INTERSTITIAL ADS
                 */

                // Notify the result of Dorlebex Interstitial ad load.

                mDorlebexInterstitialCallback = new DorlebexInterstitialAdCallback() {

                    // Interstitial ad was successfully loaded and is ready to be shown.
                    @Override
                    public void onAdLoaded(DorlebexInterstitialAd dorlebexInterstitialAd) {
                        DogSim.Log("DORLEBEX interstitial onAdLoaded");
                        mDorlebexInterstitial = dorlebexInterstitialAd;
                        bInterstitialLoaded = true;
                    }

                    // There was an error while loading an interstitial ad.
                    @Override
                    public void onAdFailedToLoad(DorlebexError dorlebexError) {
                        DogSim.Log("DORLEBEX interstitial onAdFailedToLoad: " + dorlebexError);
                        // Another load is requested a little later, so a passing failure doesn't
                        // leave the interstitial unavailable for the session.
                        bInterstitialLoaded = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> DorlebexInterstitialAd.load(DogSim.oThis, mDorlebexInterstitialCallback), RELOAD_AFTER_FAILURE_MS);
                    }

                    // The interstitial was displayed on the screen.
                    @Override
                    public void onAdShown(DorlebexInterstitialAd dorlebexInterstitialAd) {
                        DogSim.Log("DORLEBEX interstitial onAdShown");
                    }

                    // Callback invoked when the ad failed to show.
                    @Override
                    public void onAdFailedToShow(DorlebexInterstitialAd dorlebexInterstitialAd, DorlebexError dorlebexError) {
                        DogSim.Log("DORLEBEX interstitial onAdFailedToShow: " + dorlebexError);
                        // Cleared so the waterfall skips this network. No reload is requested
                        // here.
                        bInterstitialLoaded = false;
                    }

                    // Called when an impression was recorded for an ad.
                    @Override
                    public void onAdImpression(DorlebexInterstitialAd dorlebexInterstitialAd) {
                        DogSim.Log("DORLEBEX interstitial onAdImpression");
                    }

                    // The interstitial was removed from the screen; load the next one.
                    @Override
                    public void onAdClosed(DorlebexInterstitialAd dorlebexInterstitialAd) {
                        DogSim.Log("DORLEBEX interstitial onAdClosed");
                        // Cleared before reloading so the ad just shown is not offered again. The
                        // flag returns to true only when onAdLoaded delivers a new ad.
                        bInterstitialLoaded = false;
                        DorlebexInterstitialAd.load(DogSim.oThis, mDorlebexInterstitialCallback);
                    }

                };

                /**
                 * Load the interstitial ad
                 *
                 * callback - The ad loading callback function.
                 */

                DorlebexInterstitialAd.load(DogSim.oThis, mDorlebexInterstitialCallback);

                /**
                 * INITIALIZE REWARDED ADS
                 */

                // Notify the result of Dorlebex Rewarded ad load.

                mDorlebexRewardedCallback = new DorlebexRewardedAdCallback() {

                    // User has been rewarded
                    @Override
                    public void onRewardReceived(DorlebexRewardedAd dorlebexRewardedAd) {
                        DogSim.Log("DORLEBEX rewarded onRewardReceived");
                        // The reward is granted only from this callback. Closing the ad without it
                        // grants nothing here.
                        DogSim.onUserReward(false);
                    }

                    @Override
                    public void onAdLoaded(DorlebexRewardedAd dorlebexRewardedAd) {
                        DogSim.Log("DORLEBEX rewarded onAdLoaded");
                        mDorlebexRewarded = dorlebexRewardedAd;
                        bRewardedLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(DorlebexError dorlebexError) {
                        DogSim.Log("DORLEBEX rewarded onAdFailedToLoad: " + dorlebexError);
                        // Another load is requested a little later, so a passing failure doesn't
                        // leave the rewarded ad unavailable for the session.
                        bRewardedLoaded = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> DorlebexRewardedAd.load(DogSim.oThis, mDorlebexRewardedCallback), RELOAD_AFTER_FAILURE_MS);
                    }

                    @Override
                    public void onAdShown(DorlebexRewardedAd dorlebexRewardedAd) {
                        DogSim.Log("DORLEBEX rewarded onAdShown");
                    }

                    @Override
                    public void onAdFailedToShow(DorlebexRewardedAd dorlebexRewardedAd, DorlebexError dorlebexError) {
                        DogSim.Log("DORLEBEX rewarded onAdFailedToShow: " + dorlebexError);
                        // Cleared so the waterfall skips this network for rewarded ads. No reload
                        // is requested here.
                        bRewardedLoaded = false;
                    }

                    @Override
                    public void onAdImpression(DorlebexRewardedAd dorlebexRewardedAd) {
                        DogSim.Log("DORLEBEX rewarded onAdImpression");
                    }

                    @Override
                    public void onAdClosed(DorlebexRewardedAd dorlebexRewardedAd) {
                        DogSim.Log("DORLEBEX rewarded onAdClosed");
                        // Cleared before the reload, mirroring the interstitial close, so a
                        // finished rewarded ad is never offered twice.
                        bRewardedLoaded = false;
                        DorlebexRewardedAd.load(DogSim.oThis, mDorlebexRewardedCallback);
                    }
                };

                /**
                 * Load the rewarded ad
                 *
                 * callback - The ad loading callback function.
                 */

                DorlebexRewardedAd.load(DogSim.oThis, mDorlebexRewardedCallback);

            }

        });
    }


}
