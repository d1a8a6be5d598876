/*
 * Checks which events EventManager sends to the server. A DorlebexServerStandIn starts before each
 * test and stops after it. After initializing the SDK, the test logs one event above the normal
 * level. It then logs one timed event that is ended twice, and one event at the level. It waits
 * for the last label to arrive, then checks that the first never came and the timed one came once,
 * with its duration.
 */
package com.dorlebex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.DorlebexServerStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    /**
     * JUnit makes a new test object per test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private DorlebexServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new DorlebexServerStandIn();
    }

    @After
    public void stopServer() throws Exception {
        // Stopped after each test so the next test starts its own server.
        server.stop();
    }

    @Test
    public void eventsWithinTheLogLevelReachTheServerAndOthersDoNot() throws Exception {
        DorlebexSDK.initialize(activity, "123", "token");
        EventManager events = EventManager.getInstance(activity);

        events.logEvent(activity, null, null, EventManager.LOG_NORMAL_LEVEL + 1, "Test", "Above the level", null);
        // Started under duration id 7 with no context; the end calls find it by that id.
        events.logEventWithDurationStart(null, null, EventManager.LOG_NORMAL_LEVEL, 7, "Test", "Timed", null, "item");
        events.logEventWithDurationEnd(activity, null, null, 7);
        // A second end for the same id must not send another label, which the count of Test/Timed
        // labels below checks.
        events.logEventWithDurationEnd(activity, null, null, 7);
        events.logEvent(activity, null, null, EventManager.LOG_NORMAL_LEVEL, "Test", "At the level", null);

        // Waits for the event logged last, then checks the rest of what arrived.
        assertTrue(DorlebexServerStandIn.await(() -> server.receivedLabels().contains("Test/At the level")));
        List<String> labels = server.receivedLabels();
        assertFalse(labels.contains("Test/Above the level"));
        assertEquals(1, labels.stream().filter(label -> label.startsWith("Test/Timed")).count());
        assertTrue(labels.contains("Test/Timed with duration"));
    }
}
