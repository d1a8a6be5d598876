/*
 * Configures a WebView for ad pages and tracks whether it can actually be seen: both the window
 * and view visibility callbacks run one check that combines window visibility with isShown, and
 * the listener hears only changes. Properties arrive as JSON and are applied key by key, so a
 * partial object changes only what it names.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.players.web_player.WebViewVisibilityListener;

import org.json.JSONObject;

/**
 * The web view of an {@link HtmlViewWrapper}: JavaScript and DOM storage on, a listener for when it
 * becomes visible or hidden, and a few properties a page or an item may set. The properties
 * {@link #applyProperties(JSONObject)} understands are:
 * <ul>
 * <li>{@code "background_color"}: a colour string such as {@code "#00000000"}</li>
 * <li>{@code "zoom_enabled"}: boolean, pinch zoom without the zoom buttons</li>
 * <li>{@code "scrollbars_enabled"}: boolean, both scroll bars</li>
 * </ul>
 */
public class HtmlFiveWebView extends WebView {

    private static final String TAG = "HtmlFiveWebView";

    private WebViewVisibilityListener mVisibilityListener;
    private boolean mIsVisible;

    @SuppressLint("SetJavaScriptEnabled")
    public HtmlFiveWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // DOM storage gives pages localStorage and sessionStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void applyProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException on an unknown colour, which is only
        // logged so the other properties still apply.
        if (properties.has("background_color")) {
            try {
                setBackgroundColor(Color.parseColor(properties.optString("background_color")));
            } catch (IllegalArgumentException e) {
                SDKLogger.printErrorLog(TAG, "Invalid background_color: " + properties.optString("background_color"));
            }
        }
        if (properties.has("zoom_enabled")) {
            // optBoolean also accepts the strings "true" and "false" and gives false for anything
            // else; the zoom buttons stay hidden, so zoom is by pinch only.
            boolean zoomEnabled = properties.optBoolean("zoom_enabled");
            getSettings().setSupportZoom(zoomEnabled);
            getSettings().setBuiltInZoomControls(zoomEnabled);
            getSettings().setDisplayZoomControls(false);
        }
        if (properties.has("scrollbars_enabled")) {
            boolean scrollbarsEnabled = properties.optBoolean("scrollbars_enabled");
            setVerticalScrollBarEnabled(scrollbarsEnabled);
            setHorizontalScrollBarEnabled(scrollbarsEnabled);
        }
    }

    public void setWebViewVisibilityListener(WebViewVisibilityListener listener) {
        mVisibilityListener = listener;
    }

    /**
     * Stops loading, swaps the page for a blank one and pauses the view, which releases the page's
     * content and media.
     */
    public void stopAndReleaseWebView() {
        // Stopping comes first so a load in progress ends before the blank page replaces it.
        stopLoading();
        loadUrl("about:blank");
        onPause();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateVisibility();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateVisibility();
    }

    // The WebView constructor may call onVisibilityChanged before this class's fields are set, so
    // the fields are not initialised in their declarations.
    private void updateVisibility() {
        // isShown needs the view and every ancestor visible and attached to a window; with
        // mIsVisible starting false, the first visible check reports true and a hidden start
        // reports nothing.
        boolean isVisible = getWindowVisibility() == VISIBLE && isShown();
        if (isVisible != mIsVisible) {
            mIsVisible = isVisible;
            if (mVisibilityListener != null) {
                mVisibilityListener.onWebViewBecameVisible(isVisible);
            }
        }
    }
}
