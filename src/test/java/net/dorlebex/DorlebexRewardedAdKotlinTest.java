/*
 * Runs a rewarded ad through the newer API. The callback must see loaded, shown, impression,
 * reward and closed, then a failed show with NOT_LOADED when the same ad is shown again after
 * closing.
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
import com.kpadplayer.sdk.KPError;

import java.util.Arrays;

import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexRewardedAdKotlinTest extends ServerStandInTest {

    @Test
    public void aRewardedAdRewardsAndCannotShowBeforeItLoads() throws Exception {
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        DorlebexRewardedAd.load(activity, recorder);
        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        page.onViewReady();
        // The rewarded page reports readiness through the VAST call, notifyIsVastAdReady, rather
        // than notifyIsAdReady.
        page.notifyIsVastAdReady(true, "{}");
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.contains("loaded")));

        recorder.rewardedAd.show();
        Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // onRewarded comes before the close, so reward precedes closed in the events.
        page.onRewarded();
        page.onInvokeCloseClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second show on the closed ad must fail with NOT_LOADED, with no looper run before
        // the check.
        recorder.rewardedAd.show();
        assertEquals(Arrays.asList("loaded", "shown", "impression", "reward", "closed",
                "failed to show " + KPError.NOT_LOADED), recorder.events);
    }
}
