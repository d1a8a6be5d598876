/*
 * A class with empty methods rather than an interface, so a host overrides only the callbacks it
 * needs.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * The host's listener for the SDK's full-screen player opening and closing over its widget.
 */
public class DorlebexPlayerListener {

    public void onPlayerOpen() {
    }

    public void onPlayerClose() {
    }
}
