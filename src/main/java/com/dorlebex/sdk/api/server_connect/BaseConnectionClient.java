/*
 * Makes blocking HTTP calls with HttpURLConnection; runAsync runs them on AsyncTask's thread pool
 * and posts the outcome to the main thread. Two domains are held in static fields, both unset at
 * first. The main one falls back to a system property or a built-in default, and the waterfall one
 * falls back to the main one. The update methods ignore empty values, so a blank value keeps the
 * previous domain.
 */
package com.dorlebex.sdk.api.server_connect;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP to the Dorlebex server. The server's address is the system property
 * {@value #SERVER_PROPERTY} until the server's init reply names its own domains.
 */
public class BaseConnectionClient {

    public static final String SERVER_PROPERTY = "dorlebex.server";
    private static final String DEFAULT_DOMAIN = "https://sdk.dorlebex.invalid";
    /**
     * Applies to the connect and to each read separately. A slow reply that keeps sending data can
     * therefore take longer than 15 s in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Null until the first non-empty update; while null, the getters fall back.
     */
    private static String sDomain;
    private static String sWaterfallDomain;

    public static void updateDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            sDomain = domain;
        }
    }

    public static void updateWaterfallDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            sWaterfallDomain = domain;
        }
    }

    public static String getDomain() {
        // While sDomain is unset, the system property is read on every call.
        return sDomain != null ? sDomain : System.getProperty(SERVER_PROPERTY, DEFAULT_DOMAIN);
    }

    public static String getWaterfallDomain() {
        // Falls back to the main domain, which may itself still be the property or the default.
        return sWaterfallDomain != null ? sWaterfallDomain : getDomain();
    }

    public static String get(String url) throws IOException {
        // Decodes the whole reply as UTF-8, whatever charset the server declares.
        return new String(request(url, null), "UTF-8");
    }

    public static String post(String url, String body) throws IOException {
        return new String(request(url, body), "UTF-8");
    }

    /**
     * GET, or POST of a JSON body when there is one; a reply other than 2xx throws.
     */
    public static byte[] request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A null body means GET, the HttpURLConnection default. An empty string still makes a
            // POST with a zero-length body.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                // The body is written and the stream closed before getResponseCode, which then
                // waits for the reply.
                out.close();
            }
            int code = connection.getResponseCode();
            // For a 4xx or 5xx code, getInputStream would throw, so the code is checked first and
            // turned into one IOException that names the code and URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, holding the whole body in memory; a 20
            // KB reply needs at least three reads.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs after success and after every throw, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * A GET off the main thread; the callback, which may be null, gets the reply's text.
     */
    public static void makeAsyncGet(final String url, ApiResultCallback<String> callback) {
        // The result carries only the text; its status stays null.
        runAsync(new Request<String>() {
            @Override
            public ResultData<String> run() throws Exception {
                ResultData<String> result = new ResultData<>();
                result.setData(get(url));
                return result;
            }
        }, callback);
    }

    /**
     * Runs the request off the main thread and hands its outcome to the callback on the main
     * thread: the result, or onFailed when the request throws.
     */
    static <T> void runAsync(final Request<T> request, final ApiResultCallback<T> callback) {
        // Created on the calling thread but bound to the main looper, so delivery works even when
        // runAsync is called from a thread without a looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Null marks failure. An exception leaves it null, and so does a request that
                // returns null; either way the callback gets onFailed.
                ResultData<T> result = null;
                try {
                    result = request.run();
                } catch (Exception e) {
                    // Only the exception's message is logged, not its stack trace.
                    SDKLogger.printErrorLog("BaseConnectionClient", "Request failed: " + e.getMessage());
                }
                final ResultData<T> finalResult = result;
                // With no callback the request still runs; only the delivery is skipped.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalResult == null) {
                                callback.onFailed();
                            } else {
                                callback.onServerResult(finalResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * SdkAPIManager supplies these to runAsync; run executes on a pool thread, so it may block.
     */
    interface Request<T> {
        ResultData<T> run() throws Exception;
    }
}
