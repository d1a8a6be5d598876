/*
 * Checks that an interstitial loaded from a bid takes its ad from that bid. Requesting the bid,
 * loading with it and completing the page's readiness reports loaded without any request to
 * /sdk/waterfall. A second load with the same bid fails with BID_NOT_LOADABLE.
 */
package net.dorlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlebex.sdk.api.DorlebexServerStandIn;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.dorlebex.sdk.api.InterstitialRecorder;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.kpadplayer.sdk.KPError;

import java.util.Arrays;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexBidTest extends ServerStandInTest {

    @Test
    public void aBidLoadsItsAdOnceAndOnlyOnce() throws Exception {
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        DorlebexInterstitialAd.requestBid(activity, recorder);
        assertTrue(DorlebexServerStandIn.await(() -> recorder.bid != null));

        // load gets the bid passed to onBidSuccess, and the page is then marked view-ready and
        // ad-ready to finish the load.
        DorlebexInterstitialAd.load(activity, recorder.bid, recorder);
        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        page.onViewReady();
        page.notifyIsAdReady(true, "{}");
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.contains("loaded")));
        // The ad came with the bid, not from the waterfall.
        assertEquals(0, server.countRequests("/sdk/waterfall"));

        DorlebexInterstitialAd.load(activity, recorder.bid, recorder);
        // The second load's failure is compared without any wait, so it must be recorded by the
        // time load returns.
        assertEquals(Arrays.asList("bid", "loaded", "failed to load " + KPError.BID_NOT_LOADABLE), recorder.events);
    }
}
