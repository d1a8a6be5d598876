/*
 * Shows Unity Ads interstitial and rewarded video placements, and tracks with one flag per
 * placement whether an ad is loaded. setup initializes the SDK, and its completion callback starts
 * loading both placements. The load listeners set or clear the flags. The display methods show an
 * ad only when its flag is set. Every show completion or failure clears the flag and requests a
 * new load, so at most one ad per placement is waiting. setup must succeed before anything can be
 * shown.
 */
package com.belritia.extra.ads;

import com.belritia.dogsim.DogSim;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsAdDisplayer extends AbstractAdDisplayer {

    private static String videoAd = "video"; // interstitial video ad
    private static String rewardedVideoAd = "rewardedVideo";

    /**
     * Only the load listeners set these to true. They are cleared when a show ends or a load
     * fails, and the availability checks read them.
     */
    private boolean interstitial_loaded = false;
    private boolean rewarded_loaded = false;

    @Override
    public void displayInterstitial() {
        // Returns silently when nothing is loaded, so callers need not check availability first.
        if (!isInterstitialAvailable()) return; // nothing to do
        DogSim.Log("UnityAds interstitial show");
        IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowStart(String placementId) { }
            @Override
            public void onUnityAdsShowClick(String placementId) {
            }
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Clearing the flag before reloading keeps isInterstitialAvailable false until the
                // new load callback fires, so a consumed ad is never shown again.
                interstitial_loaded = false;
                UnityAds.load(videoAd, loadListener);
            }
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A failed show is handled like a completed one: the placement is reloaded so a
                // later call can try again.
                interstitial_loaded = false;
                UnityAds.load(videoAd, loadListener);
            }
        };
        UnityAds.show(getCurrentActivity(), videoAd, new UnityAdsShowOptions(), showListener);
    }

    @Override
    public void displayRewarded() {

        if (!isRewardedAvailable()) return; // nothing to do
        DogSim.Log("UnityAds rewarded show");

        IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowStart(String placementId) { }
            @Override
            public void onUnityAdsShowClick(String placementId) {
            }
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Only the COMPLETED state grants the reward; any other state still clears the
                // flag and reloads below.
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    DogSim.onUserReward(false);
                }
                rewarded_loaded = false;
                UnityAds.load(rewardedVideoAd, loadListenerRewarded);
            }
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // Failure grants no reward but still clears the flag and reloads, as completion
                // does.
                rewarded_loaded = false;
                UnityAds.load(rewardedVideoAd, loadListenerRewarded);
            }
        };
        UnityAds.show(getCurrentActivity(), rewardedVideoAd, new UnityAdsShowOptions(), showListener);
    }

    @Override
    public boolean isInterstitialAvailable() {

        return interstitial_loaded;
    }

    @Override
    public boolean isRewardedAvailable() {
        return rewarded_loaded;
    }

    @Override
    public void setGDPR() {
        DogSim.Log("UnityAds GDPR");

        // Both consent keys are committed as false each time this runs.
        MetaData gdprMetaData = new MetaData(DogSim.oThis);
        gdprMetaData.set("gdpr.consent", false);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(DogSim.oThis);
        privacyMetaData.set("privacy.consent", false);
        privacyMetaData.commit();
    }

    @Override
    public void setup() {

        DogSim.Log("UnityAds setup in process");

        String unityGameID;

        // In child mode the nonbehavioral and age-limit metadata are committed before initialize,
        // so the SDK has them from startup, and a separate game ID is used.
        if (DogSim.bChild) {

            MetaData mediationMetaData = new MetaData(DogSim.oThis);
            mediationMetaData.set("user.nonbehavioral", true);
            mediationMetaData.commit();

            MetaData ageCheck = new MetaData(DogSim.oThis);
            ageCheck.set("privacy.useroveragelimit", false);
            ageCheck.commit();

            unityGameID = "YOUR_UNITY_CHILD_GAME_ID";
        } else { // all ages
            unityGameID = "YOUR_UNITY_GAME_ID";
        }

        UnityAds.initialize(getCurrentActivity(), unityGameID, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // Loading starts only after initialization succeeds. If it fails, nothing is
                // loaded, both flags stay false, and both display methods return without showing.
                UnityAds.load(videoAd, loadListener);
                UnityAds.load(rewardedVideoAd, loadListenerRewarded);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

            }
        });
    }

    /**
     * Field initializers run at construction, so this listener exists before setup or any show
     * callback uses it, even though it is declared below them.
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            interstitial_loaded = true;
        }
        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error,String message) {
            interstitial_loaded = false;
        }
    };

    /**
     * Same pattern as loadListener, but it drives rewarded_loaded for the rewarded placement.
     */
    private IUnityAdsLoadListener loadListenerRewarded = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            rewarded_loaded = true;
        }
        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error,String message) {
            rewarded_loaded = false;
        }
    };
}
