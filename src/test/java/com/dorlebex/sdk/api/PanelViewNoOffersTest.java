/*
 * Builds a PanelView for publisher 456, which gets no offers. After its one /sdk/content request
 * and another second of looper time, the panel holds no items and the listener has heard nothing,
 * not even ready.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelViewNoOffersTest extends ServerStandInTest {

    @Override
    protected String publisherId() {
        return "456";
    }

    @Test
    public void withNoOffersThePanelStaysEmptyAndItsHandleNeverComes() throws Exception {
        List<String> events = new ArrayList<>();
        FamilyPanelView panel = PanelViewTest.addPanel(new PanelView(activity), events);
        assertTrue(DorlebexServerStandIn.await(() -> server.countRequests("/sdk/content") == 1));
        // The extra second lets delayed posted callbacks run before the empty event list is taken
        // as final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.mOneItemFamilyView.isEmpty());
        assertEquals(new ArrayList<String>(), events);
    }
}
