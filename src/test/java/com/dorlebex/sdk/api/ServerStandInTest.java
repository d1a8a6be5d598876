/*
 * Gives each test a fresh DorlebexServerStandIn before it runs and stops it afterwards,
 * initializing the SDK against it with the id from publisherId(). A subclass that returns null
 * from publisherId() skips that step and initializes the SDK itself.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * A test that runs with the server stand-in, the SDK initialized against it for publisher 123
 * unless the test names another, or none to leave it uninitialized.
 */
public abstract class ServerStandInTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity.
     */
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected DorlebexServerStandIn server;

    protected String publisherId() {
        return "123";
    }

    @Before
    public void startServer() throws Exception {
        server = new DorlebexServerStandIn();
        if (publisherId() != null) {
            server.initializeSdk(activity, publisherId());
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }
}
