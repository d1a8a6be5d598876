/*
 * Loads a REWARDED_VIDEO interstitial and shows it as a VAST ad whose properties turn
 * interstitial_lock on. It checks that back is ignored, while the page's started, rewarded and
 * close calls reach the listener in that order.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexRewardedAdTest extends ServerStandInTest {

    @Test
    public void theVideoRewardsAndItsLockKeepsBackFromClosing() throws Exception {
        DorlebexInterstitial rewarded = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        InterstitialRecorder recorder = new InterstitialRecorder(rewarded);
        rewarded.loadAd();

        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        // The rewarded type reaches the server as a trailing rewarded=1 parameter on its request.
        assertTrue(server.receivedRequests().stream().anyMatch(request -> request.endsWith("&rewarded=1")));
        DorlebexAdActivity adActivity = InterstitialRecorder.readyAndShow(activity, rewarded, page, true,
                "{\"interstitial_lock\":true}");

        // With the lock on, back leaves the activity running. Only the page's close call, once the
        // looper is idled, finishes it and reports closed last.
        adActivity.onBackPressed();
        assertFalse(adActivity.isFinishing());
        page.onRewardedVideoStarted();
        page.onRewarded();
        page.onInvokeCloseClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ready", "opened", "rewarded started", "reward", "closed"), recorder.events);
        assertTrue(adActivity.isFinishing());
    }
}
