/*
 * Three separate callbacks, so a host can react to opening, closing and readiness independently.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * The host's listener for a panel: open and shut, each once its animation has ended, and ready
 * once its handle has come in.
 */
public interface IOnPanelViewEventListener {

    void onPanelViewExpanded();

    void onPanelViewCollapsed();

    void onPanelReady();
}
