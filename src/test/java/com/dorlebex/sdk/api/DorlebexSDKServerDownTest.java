/*
 * Covers initialize failing before any server reply: once with the server process started and at
 * once stopped, and once with a publisher id that is not a number. This class does not extend
 * ServerStandInTest, so it builds its own Activity and calls initialize itself.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexSDKServerDownTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initializeWithTheServerDownReportsAnError() throws Exception {
        // Starting the server points the SDK's server property at its port. Stopping it right away
        // leaves nothing listening at that address, so the init request gets no result.
        new DorlebexServerStandIn().stop();
        List<String> results = new ArrayList<>();
        DorlebexSDK.setSDKListener(DorlebexServerStandIn.recorder(results));

        DorlebexSDK.initialize(activity, "123", "token");

        assertTrue(DorlebexServerStandIn.await(() -> !results.isEmpty()));
        assertEquals(Arrays.asList("error INIT_SDK_FAIL_NO_SERVER_RESULT"), results);
        assertFalse(DorlebexSDK.isInitialised());
    }

    @Test
    public void aPublisherIdThatIsNotANumberThrows() {
        assertThrows(RuntimeException.class, () -> DorlebexSDK.initialize(activity, "abc", "token"));
    }
}
