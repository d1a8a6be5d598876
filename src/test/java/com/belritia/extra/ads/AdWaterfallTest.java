/*
 * Tests the game's ad waterfall, counting lines logged under the DogSim tag. In the first test the
 * Dorlebex start ends in onInitError. So consent and both ad kinds go to Unity Ads, and only a
 * completed rewarded video pays out. In the second test, a Dorlebex interstitial is loaded through
 * the newer API and placed in DorlebexAdDisplayer. showInterstitial must then open
 * DorlebexAdActivity and never reach Unity Ads.
 */
package com.belritia.extra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belritia.dogsim.DogSim;
import com.dorlebex.sdk.api.DorlebexServerStandIn;
import com.dorlebex.sdk.api.InterstitialRecorder;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;

import net.dorlebex.KotlinApiRecorder;
import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.sdk.Dorlebex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest extends ServerStandInTest {

    @Override
    protected String publisherId() {
        // Null publisher id for the base class; the first test expects the game's Dorlebex start
        // to end in onInitError.
        return null;
    }

    private static long logged(String message) {
        // Counts lines under the DogSim tag whose message equals the text exactly, so any change
        // to the game's log wording breaks these asserts.
        return ShadowLog.getLogsForTag("DogSim").stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void unityAdsServesWhenDorlebexHasNoneAndOnlyACompletedVideoRewards() {
        Robolectric.buildActivity(DogSim.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AdWaterfall.setGDPR();
        // Each step logs exactly once: the Dorlebex start and its error, the Unity Ads start, then
        // consent to each network.
        assertEquals(Arrays.asList(1L, 1L, 1L, 1L, 1L), Arrays.asList(logged("DORLEBEX setup in process"),
                logged("DORLEBEX onInitError"), logged("UnityAds setup in process"), logged("DORLEBEX GDPR"),
                logged("UnityAds GDPR")));

        AdWaterfall.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("UnityAds interstitial show"));

        AdWaterfall.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Set only before the second show, so only the first show can reward; two shows give one
        // onUserReward skipped=false line.
        UnityAds.nextShowCompletionState = UnityAds.UnityAdsShowCompletionState.SKIPPED;
        AdWaterfall.showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logged("UnityAds rewarded show"));
        assertEquals(1, logged("onUserReward skipped=false"));
    }

    @Test
    public void aLoadedDorlebexAdIsShownFirst() throws Exception {
        DogSim game = Robolectric.buildActivity(DogSim.class).setup().get();
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        // The test's own recorder gets the init outcome, so it can wait for success before
        // loading.
        Dorlebex.initialize(game, "123", "token", recorder);
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.contains("init success")));
        DorlebexInterstitialAd.load(game, recorder);
        // Robolectric's WebView runs no script, so the test plays the ad page: view ready, then ad
        // ready with an empty JSON object.
        HtmlViewWrapper page = InterstitialRecorder.awaitPage(game);
        page.onViewReady();
        page.notifyIsAdReady(true, "{}");
        assertTrue(DorlebexServerStandIn.await(() -> recorder.interstitialAd != null));
        // The loaded ad and its flag go straight into DorlebexAdDisplayer's static fields, so the
        // waterfall sees a loaded Dorlebex interstitial.
        DorlebexAdDisplayer.mDorlebexInterstitial = recorder.interstitialAd;
        DorlebexAdDisplayer.bInterstitialLoaded = true;

        AdWaterfall.showInterstitial();
        // The Dorlebex ad is shown by starting DorlebexAdActivity, which Robolectric records
        // instead of launching.
        assertEquals(DorlebexAdActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logged("UnityAds interstitial show"));
        // The flag is static, so it is reset to keep it from carrying into later tests.
        DorlebexAdDisplayer.bInterstitialLoaded = false;
    }
}
