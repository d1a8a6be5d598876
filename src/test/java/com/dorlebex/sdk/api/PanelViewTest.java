/*
 * Builds a bottom PanelView with its handle centred, fills it from the server, and drives the
 * handle, the next button and an item click while noting the listener's events in order. addPanel,
 * also used by the no-offers test, sets up and attaches the view. It then waits until the view has
 * built a child and returns that FamilyPanelView.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.one_item_view.AutoScrollViewPager;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PanelViewTest extends ServerStandInTest {

    /**
     * A PanelView on the activity, with its events noted in the list, once it has built its panel.
     */
    static FamilyPanelView addPanel(PanelView panelView, final List<String> events) throws Exception {
        // Configuration and listener go in before setContentView, so the panel is built with them
        // and no ready event can come before the listener is set.
        panelView.setPanelConfiguration(PANEL_TYPE.BOTTOM, HANDLE_POSITION.CENTER);
        panelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override
            public void onPanelViewExpanded() {
                events.add("expanded");
            }

            @Override
            public void onPanelViewCollapsed() {
                events.add("collapsed");
            }

            @Override
            public void onPanelReady() {
                events.add("ready");
            }
        });
        ((android.app.Activity) panelView.getContext()).setContentView(panelView);
        if (!DorlebexServerStandIn.await(() -> panelView.getChildCount() > 0)) {
            throw new AssertionError("No panel built");
        }
        return (FamilyPanelView) panelView.getChildAt(0);
    }

    @Test
    public void thePanelShowsTheItemsOpensOnItsHandleMovesOnAndGuardsClicksWithTheLock() throws Exception {
        List<String> events = new ArrayList<>();
        PanelView panelView = new PanelView(activity);
        FamilyPanelView panel = addPanel(panelView, events);
        assertTrue(DorlebexServerStandIn.await(() -> events.contains("ready")));
        assertFalse(panel.mOneItemFamilyView.isEmpty());

        // a second tap while the panel opens or closes starts no second animation
        panel.mPanelHandle.performClick();
        panel.mPanelHandle.performClick();
        assertTrue(DorlebexServerStandIn.await(() -> events.contains("expanded")));
        assertTrue(panelView.getIsPanelViewExpanded());
        // the first item's impression fetched its beacon
        assertTrue(DorlebexServerStandIn.await(() -> server.countRequests("/beacon/impression?item=201") == 1));
        AutoScrollViewPager pager = panel.mOneItemFamilyView.mViewPager;
        assertEquals(0, pager.getCurrentItem());
        panel.mNextButton.performClick();
        assertTrue(DorlebexServerStandIn.await(() -> pager.getCurrentItem() == 1));

        // with the lock on, a click (once the page change has let clicks through again) asks the
        // lock's question and opens nothing yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The lock is turned on by writing is_parental_lock_active straight into the
        // dorlebex_parental_lock preferences, which the next click reads.
        activity.getSharedPreferences("dorlebex_parental_lock", Context.MODE_PRIVATE).edit()
                .putBoolean("is_parental_lock_active", true).commit();
        // Pager items are tagged with their position, so tag 1 is the item now shown. performClick
        // returns true only when a click listener handled it.
        assertTrue(pager.findViewWithTag(1).performClick());
        assertTrue(DorlebexServerStandIn.await(() -> ShadowDialog.getLatestDialog() != null));
        // No activity start was recorded, so nothing was opened while the lock's dialog is up.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Two taps again, as when opening: only one collapse runs and one collapsed event follows.
        panel.mPanelHandle.performClick();
        panel.mPanelHandle.performClick();
        assertTrue(DorlebexServerStandIn.await(() -> events.contains("collapsed")));
        assertFalse(panelView.getIsPanelViewExpanded());
        // A single event of each kind confirms that every double tap gave only one animation.
        assertEquals(Arrays.asList("ready", "expanded", "collapsed"), events);
    }
}
