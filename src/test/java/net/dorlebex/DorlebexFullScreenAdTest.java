/*
 * Runs an interstitial through the newer API: load, page readiness, show, setup of the ad activity
 * and a close from the page. The callback must see loaded, shown, impression and closed in that
 * order.
 */
package net.dorlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlebex.sdk.api.DorlebexServerStandIn;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.dorlebex.sdk.api.InterstitialRecorder;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;

import java.util.Arrays;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexFullScreenAdTest extends ServerStandInTest {

    @Test
    public void anInterstitialLoadsShowsAndCloses() throws Exception {
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        // The load takes no bid. Its page appears asynchronously, so the test waits for it before
        // marking it ready.
        DorlebexInterstitialAd.load(activity, recorder);
        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        page.onViewReady();
        page.notifyIsAdReady(true, "{}");
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.contains("loaded")));

        // Under Robolectric the activity that show starts is only recorded, so the test builds it
        // from the recorded intent.
        recorder.interstitialAd.show();
        Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        page.onInvokeCloseClick();
        // Idling runs the posted close work before the events are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "shown", "impression", "closed"), recorder.events);
    }
}
