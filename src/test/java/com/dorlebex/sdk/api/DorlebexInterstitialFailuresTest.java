/*
 * Checks the failure paths of an interstitial: publisher 456 gets no offers, and after the server
 * process stops, a fresh interstitial's load fails. The second loadAd comes right after the first
 * has reported no offers. It reports no offers again, and the server still counts only one
 * /sdk/waterfall request, so the repeat never reached it.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexInterstitialFailuresTest extends ServerStandInTest {

    @Override
    protected String publisherId() {
        // The stand-in has no ads for this publisher.
        return "456";
    }

    @Test
    public void noOffersAndFailedLoadsAreReportedAndARetryRightAfterIsHeldBack() throws Exception {
        DorlebexInterstitial interstitial = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        InterstitialRecorder recorder = new InterstitialRecorder(interstitial);
        interstitial.loadAd();
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.size() == 1));
        interstitial.loadAd();
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.size() == 2));
        assertEquals(Arrays.asList("no offers", "no offers"), recorder.events);
        assertEquals(1, server.countRequests("/sdk/waterfall"));

        // With the process gone, nothing answers at the server address. The new interstitial's
        // listener hears this as load failed, not no offers.
        server.stop();
        DorlebexInterstitial other = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        InterstitialRecorder otherRecorder = new InterstitialRecorder(other);
        other.loadAd();
        assertTrue(DorlebexServerStandIn.await(() -> !otherRecorder.events.isEmpty()));
        assertEquals(Arrays.asList("load failed"), otherRecorder.events);
        // Each placement hears only its own events.
        assertEquals(2, recorder.events.size());
    }
}
