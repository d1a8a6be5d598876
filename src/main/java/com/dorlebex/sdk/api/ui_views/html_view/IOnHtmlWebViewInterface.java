/*
 * Callback base for an HtmlViewWrapper's load, readiness, reward, state and close events, extended
 * by callers, often as an anonymous subclass.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import org.json.JSONObject;

/**
 * Listener for the page events of an {@link HtmlViewWrapper}, called on the main thread. Every
 * method does nothing, so a listener overrides only the events it needs.
 */
public class IOnHtmlWebViewInterface {

    public void onHtmlStartLoading() {
    }

    public void onHtmlFinishedLoading() {
    }

    public void onViewReady() {
    }

    public void onViewReady2() {
    }

    /**
     * MaximizedViewDialog's listener overrides only this event, closing the dialog when the page
     * asks to close.
     */
    public void onClose() {
    }

    public void onErrorReceived() {
    }

    /**
     * @param properties the page's properties, or null when it sent none or invalid JSON
     */
    public void onNotifyVastReady(boolean isSuccess, JSONObject properties) {
    }

    /**
     * @param properties the page's properties, or null when it sent none or invalid JSON
     */
    public void onNotifyAdReady(boolean isSuccess, JSONObject properties) {
    }

    public void onRewarded() {
    }

    public void onRewardedVideoStarted() {
    }

    /**
     * Gets the state as the wrapper's AdState type, while the page bridge reports it as an int.
     */
    public void onAdStateChanged(HtmlViewWrapper.AdState adState) {
    }

    public void onOpenMaximized() {
    }

    public void onDonePlayBack() {
    }

    public void toggleWidgetState(boolean state) {
    }
}
