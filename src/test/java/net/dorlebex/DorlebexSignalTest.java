/*
 * Checks that getSignal returns null before initialization. After the SDK is initialized for
 * publisher 123, it returns a JSON object naming the widget type, the publisher and the app's
 * package.
 */
package net.dorlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorlebex.sdk.api.ServerStandInTest;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexSignalTest extends ServerStandInTest {

    @Override
    protected String publisherId() {
        // The SDK is left uninitialized so the first getSignal call runs before any init.
        return null;
    }

    @Test
    public void theSignalComesOnlyOnceInitializedAndNamesItsAdType() throws Exception {
        assertNull(DorlebexInterstitialAd.getSignal());

        server.initializeSdk(activity, "123");
        // The signal is read right after initializeSdk returns, with no wait.
        JSONObject interstitial = new JSONObject(DorlebexInterstitialAd.getSignal());
        assertEquals("interstitial", interstitial.getString("widget_type"));
        assertEquals("123", interstitial.getString("publisher_id"));
        assertEquals(activity.getPackageName(), interstitial.getString("package_id"));
        assertEquals("rewarded", new JSONObject(DorlebexRewardedAd.getSignal()).getString("widget_type"));
    }
}
