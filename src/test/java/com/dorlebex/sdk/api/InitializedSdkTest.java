package com.dorlebex.sdk.api;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * A test that runs with the SDK initialized against the server stand-in, for publisher 123 unless
 * it says another.
 */
public abstract class InitializedSdkTest {

    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected DorlebexServerStandIn server;

    protected String publisherId() {
        return "123";
    }

    @Before
    public void startServer() throws Exception {
        server = new DorlebexServerStandIn();
        server.initializeSdk(activity, publisherId());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }
}
