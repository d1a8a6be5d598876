/*
 * Runs the Python server as a child process and reads back what it received, as JSON from its
 * /received endpoints, turned into lists. The constructor sets the system property that
 * BaseConnectionClient reads for the server address, so it must run before the SDK connects. stop
 * destroys the process and waits for it to exit. await drives Robolectric's main looper while real
 * threads do network work, and recorder turns init callbacks into strings.
 */
package com.dorlebex.sdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts stubs/dorlebex-server on a free port and points the SDK at it with its setting.
 */
public class DorlebexServerStandIn {

    private final Process mProcess;
    /**
     * Base URL of the running server, built from the port it printed. It is package-visible so
     * tests can build asset and beacon URLs from it.
     */
    final String mUrl;

    public DorlebexServerStandIn() throws Exception {
        // Port 0 asks for any free port, which the server reports on its first output line.
        mProcess = new ProcessBuilder("python3", "stubs/dorlebex-server/server.py", "--port", "0")
                .redirectErrorStream(true).start();
        String firstLine = new BufferedReader(new InputStreamReader(mProcess.getInputStream())).readLine();
        mUrl = "http://127.0.0.1:" + firstLine.substring("listening on ".length());
        System.setProperty(BaseConnectionClient.SERVER_PROPERTY, mUrl);
    }

    JSONArray receivedEvents() throws Exception {
        try (Scanner scanner = new Scanner(new URL(mUrl + "/received/events").openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            return new JSONArray(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * "Category/Action" of each event received, after checking that it came with device params.
     */
    public List<String> receivedLabels() throws Exception {
        List<String> labels = new ArrayList<>();
        JSONArray bulks = receivedEvents();
        for (int i = 0; i < bulks.length(); i++) {
            JSONObject bulk = bulks.getJSONObject(i);
            // Every received bulk must carry device params of EventType "Device Info", or the test
            // fails at once.
            if (!"Device Info".equals(bulk.getJSONObject("DeviceParams").getString("EventType"))) {
                throw new AssertionError("No device params in " + bulk);
            }
            // Only the first entry of each bulk is labelled. A bulk whose params hold Duration
            // gets " with duration" after its Category/Action.
            JSONObject params = bulk.getJSONArray("Entries").getJSONObject(0).getJSONObject("EventParams");
            labels.add(params.optString("Category") + "/" + params.optString("Action")
                    + (params.has("Duration") ? " with duration" : ""));
        }
        return labels;
    }

    /**
     * Initializes the SDK against this server and waits until it is.
     */
    public void initializeSdk(Activity activity, String publisherId) throws Exception {
        DorlebexSDK.initialize(activity, publisherId, "token");
        if (!await(DorlebexSDK::isInitialised)) {
            throw new AssertionError("SDK not initialized");
        }
    }

    /**
     * The path and query of each GET request the server received, in order.
     */
    public List<String> receivedRequests() throws Exception {
        List<String> requests = new ArrayList<>();
        try (Scanner scanner = new Scanner(new URL(mUrl + "/received/requests").openStream(), "UTF-8")) {
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                requests.add(array.getString(i));
            }
        }
        return requests;
    }

    public long countRequests(String pathPrefix) throws Exception {
        // Matching by prefix counts every request on a path, whatever its query string.
        return receivedRequests().stream().filter(request -> request.startsWith(pathPrefix)).count();
    }

    public void stop() throws Exception {
        mProcess.destroy();
        mProcess.waitFor();
    }

    /**
     * A listener that notes each init result in the list.
     */
    public static SDKEventListener recorder(final List<String> results) {
        return new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitError(String responseCode) {
                results.add("error " + responseCode);
            }
        };
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds, for at
     * most ten seconds.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // The deadline runs on the wall clock. Each round advances the looper's clock 20 ms and
        // sleeps 20 real ms, so delayed posted work and background threads both move on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
