/*
 * One callback; its flag says which way the visibility changed.
 */
package com.dorlebex.sdk.api.players.web_player;

/**
 * Told when a web view becomes visible or hidden on screen.
 */
public interface WebViewVisibilityListener {

    void onWebViewBecameVisible(boolean isVisible);
}
