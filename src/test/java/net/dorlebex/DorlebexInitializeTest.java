/*
 * Covers Dorlebex.initialize. A refused id reports INIT_FAILED at once and leaves the SDK
 * uninitialized; a numeric id later succeeds. The success also fills a PanelView that was waiting
 * for initialization.
 */
package net.dorlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorlebex.sdk.api.DorlebexServerStandIn;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.kpadplayer.sdk.KPError;

import java.util.Arrays;

import net.dorlebex.sdk.Dorlebex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexInitializeTest extends ServerStandInTest {

    @Override
    protected String publisherId() {
        // Initialization is left to the test, so it starts from an uninitialized SDK.
        return null;
    }

    @Test
    public void aRefusedIdIsReportedAsAnErrorAndANumericOneInitializes() throws Exception {
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        Dorlebex.initialize(activity, "abc", "token", recorder);
        // No wait comes before this check, so the error must be recorded before initialize
        // returns.
        assertEquals(Arrays.asList("init error " + KPError.INIT_FAILED), recorder.events);
        assertFalse(Dorlebex.isInitialized());

        // a panel that was taken off the screen and put back while it waited is built on the init
        PanelView panelView = new PanelView(activity);
        // The panel is attached, detached and attached again before any init, and it must still
        // get content after the later init.
        activity.setContentView(panelView);
        activity.setContentView(new View(activity));
        activity.setContentView(panelView);

        Dorlebex.initialize(activity, "123", "token", recorder);
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.size() == 2));
        assertEquals("init success", recorder.events.get(1));
        assertTrue(Dorlebex.isInitialized());
        assertTrue(DorlebexServerStandIn.await(() -> panelView.getChildCount() > 0));
    }
}
