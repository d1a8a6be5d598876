/*
 * Tests the banner API against the server that ServerStandInTest initializes for publisher 123.
 * The first test shows a TOP_CENTER banner and checks it reports loaded, shown and closed in order
 * and leaves its parent on close. The second checks that a bid for publisher 123 carries an offer,
 * and that after re-initializing as 456 a bid fails with NO_OFFERS.
 */
package net.dorlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.BannerRecorder;
import com.dorlebex.sdk.api.DorlebexServerStandIn;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.kpadplayer.sdk.KPError;

import java.util.Arrays;

import net.dorlebex.ads.banner.DorlebexBannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexBannerKotlinTest extends ServerStandInTest {

    @Test
    public void theCallbackHearsTheBannerLoadShowAndCloseAtTheTop() throws Exception {
        DorlebexBannerView banner = new DorlebexBannerView(activity);
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        banner.setBannerCallback(recorder);
        banner.setBannerPosition(DorlebexBannerView.Position.TOP_CENTER);
        // BannerRecorder.load answers the load as successful and returns the banner's page, which
        // the test uses to drive the rest.
        HtmlViewWrapper page = BannerRecorder.load(banner, true, "");
        banner.show();
        // The page confirms the show, and the looper runs so the banner is placed before its
        // vertical rule is read.
        page.invokeJavaBannerShow(true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RelativeLayout.ALIGN_PARENT_TOP, BannerRecorder.verticalRule(banner));

        // A close from the page should dismiss the banner, remove it from its parent and report
        // closed once the looper runs.
        page.onInvokeCloseClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), recorder.events);
        assertFalse(banner.isShowing());
        assertNull(banner.getParent());
    }

    @Test
    public void aBannerBidCarriesThePublishersBannerAndAPublisherWithoutOneIsRefused() throws Exception {
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        // The bid is requested without creating a banner view, and the first event must be a
        // successful bid.
        DorlebexBannerView.requestBid(activity, recorder);
        assertTrue(DorlebexServerStandIn.await(() -> !recorder.events.isEmpty()));
        assertEquals("bid", recorder.events.get(0));
        JSONObject offer = new JSONObject(recorder.bid.getRtbResponse());
        // The first element of the first array in the offer's items must equal "103".
        assertEquals("103", offer.getJSONArray("items").getJSONArray(0).getString(0));

        // Re-initializing as publisher 456 switches the publisher, and its bid fails with
        // NO_OFFERS as the second event.
        server.initializeSdk(activity, "456");
        DorlebexBannerView.requestBid(activity, recorder);
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.size() == 2));
        assertEquals("bid failed " + KPError.NO_OFFERS, recorder.events.get(1));
    }
}
