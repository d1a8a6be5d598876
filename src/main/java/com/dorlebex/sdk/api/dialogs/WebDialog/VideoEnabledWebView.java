/*
 * Extends WebView so that every construction path applies the same settings and installs a
 * DorlebexWebChromeClient, and so that every page load or script call first registers a JavaScript
 * bridge once per instance. Video controls build javascript: call strings and send them through
 * invokeJS, which falls back to loadUrl if evaluateJavascript throws. When page script calls
 * notifyVideoEnd on the bridge, the chrome client's onHideCustomView is run on the main thread.
 * Configuration changes reach an optional listener after the superclass has handled them.
 */
package com.dorlebex.sdk.api.dialogs.WebDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.web_view_clients.DorlebexWebChromeClient;

import java.util.Map;

/**
 * This class serves as a WebView to be used in conjunction with a {@link DorlebexWebChromeClient}. It makes possible:<br>
 * - To detect the HTML5 video ending<br>
 * - To control video playback through JavaScript calls<br>
 **/
public class VideoEnabledWebView extends WebView {

    /// The listener receiving notifications of config changes
    public interface ConfigurationChangeListener {
        void onConfigChange();
    }

    private ConfigurationChangeListener mConfigurationChangeListener;

    /**
     * Makes sure the bridge is added only once, even though every load override and invokeJS call
     * goes through addJavascriptInterface().
     */
    private boolean addedJavascriptInterface;

    /// Debugging tag
    private final String TAG = VideoEnabledWebView.class.getSimpleName();

    /// The video-enabled WebChromeClient
    private DorlebexWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        init();
        addedJavascriptInterface = false;
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        addedJavascriptInterface = false;
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        addedJavascriptInterface = false;
    }

    @SuppressLint("JavascriptInterface")
    private void addJavascriptInterface() {
        if (!addedJavascriptInterface) {
            // Add javascript interface to be called when the video ends (must be done before page load)
            addJavascriptInterface(new VideoJavaScriptInterface(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }

    /**
     * Initializes the VideoEnabledWebView.
     */
    private void init() {
        // Configure the WebView
        // A secure page loads no plain http content.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Lets media start from script calls such as resume() without a tap from the user.
        getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Kept in a field so the bridge's callback can reach this same client later.
        videoEnabledWebChromeClient = new DorlebexWebChromeClient();
        setWebChromeClient(videoEnabledWebChromeClient);
    }

    public void invokeJS(String jsFuncString) {
        addJavascriptInterface();
        try {
            // The null callback discards the script's result. If the call throws, the same string,
            // still prefixed with javascript:, is passed to loadUrl instead.
            super.evaluateJavascript(jsFuncString, null);
        } catch (Exception e) {
            super.loadUrl(jsFuncString);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    public void loadVideo(String domain, String videoUrl) {

        SDKLogger.printDebugLog(TAG, ">>>>loadVideo: Domain = " + domain + "\nURL = " + videoUrl);
        invokeJS("javascript:initVideoPlayer(\"" + domain + "\",\"" + videoUrl + "\")");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener is optional; with none set, only the superclass handling takes place.
        if(mConfigurationChangeListener != null) {
            mConfigurationChangeListener.onConfigChange();
        }
    }

    public void pauseVideo() {
        invokeJS("javascript:pause()");
    }

    public void refreshVideo() {
        invokeJS("javascript:refresh()");
    }

    public void requestCurrentVideoTime() {
        invokeJS("javascript:requestCurrentVideoTime()");
    }

    public void resumeVideo() {
        invokeJS("javascript:resume()");
    }

    /**
     *
     * @param milliseconds - time in milliseconds, passed to the player in seconds
     */
    public void seekTo(int milliseconds) {
        // Integer division truncates, so 2999 ms is sent as "2"; the value is passed to seek as a
        // quoted string.
        SDKLogger.printDebugLog(TAG, ">>>>VIDEO TIME: Seek to (in seconds) = " + milliseconds / 1000);
        invokeJS("javascript:seek(\"" + milliseconds / 1000 + "\")");
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        mConfigurationChangeListener = listener;
    }

    public void stopVideo() {
        invokeJS("javascript:stop()");
    }

    /**
     * An inner, non-static class, so its method can read the enclosing view's
     * videoEnabledWebChromeClient.
     */
    class VideoJavaScriptInterface {
        @JavascriptInterface
        public void notifyVideoEnd() {
            // This code is not executed in the UI thread, so we must force that to happen
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread before the call is made.
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }


}
