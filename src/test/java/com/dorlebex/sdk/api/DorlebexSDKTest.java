/*
 * Runs a real initialize against the local server and checks what it leaves behind. That covers
 * the success callback, session-life data cleared while widget-life data stays, the first session
 * id, and the stored app properties and PanelView style. It also covers a downloaded asset
 * matching the server's file byte for byte, and the session and init events reaching the server. A
 * fresh server starts before each test, and its process is stopped after.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexSDKTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by the listener that startServer installs, one entry per init result.
     */
    private final List<String> results = new ArrayList<>();
    private DorlebexServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new DorlebexServerStandIn();
        DorlebexSDK.setSDKListener(DorlebexServerStandIn.recorder(results));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void initializeStoresThePropertiesAndStyleAndLogsTheSession() throws Exception {
        // One value saved with SESSION life and one with WIDGET life show which storage lives
        // initialize clears.
        SdkCookieManager.saveData(activity, "banner", "page", "session key", "a", StorageLife.SESSION);
        SdkCookieManager.saveData(activity, "banner", "page", "widget key", "b", StorageLife.WIDGET);

        DorlebexSDK.initialize(activity, "123", "token");

        assertTrue(DorlebexServerStandIn.await(() -> !results.isEmpty()));
        assertEquals(Arrays.asList("success"), results);
        assertTrue(DorlebexSDK.isInitialised());
        assertNull(SdkCookieManager.loadData(activity, "banner", "page", "session key"));
        assertEquals("b", SdkCookieManager.loadData(activity, "banner", "page", "widget key"));
        // Initialize writes session id 1 here. The 0 default would show the id was never written.
        assertEquals(1, activity.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE)
                .getLong("last_session_id", 0));
        assertEquals(3, ServerConfigStorage.getInstance().loadAppProperties().getSdkStyleVersion());
        JSONObject panel = ServerConfigStorage.getInstance().loadProperties("PanelView");
        assertEquals("1", panel.getString("style_id"));
        File icon = AssetUtil.getAssetFile(activity, panel.getString("dorlebexIcon"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/dorlebex-server/data/assets/dorlebex_icon.png").toPath()),
                Files.readAllBytes(icon.toPath()));
        // An asset URL the server never served gives null rather than a file.
        assertNull(AssetUtil.getAssetFile(activity, server.mUrl + "/assets/missing.png"));
        // The event labels are awaited rather than checked once, since they may reach the server
        // after the success callback.
        assertTrue(DorlebexServerStandIn.await(() -> server.receivedLabels().containsAll(
                Arrays.asList("Session/Session Start", "SDK/SDK Init"))));
    }
}
