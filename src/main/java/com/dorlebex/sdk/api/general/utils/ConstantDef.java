/*
 * Holds the SDK's integration type and a switch for web view debugging.
 */
package com.dorlebex.sdk.api.general.utils;

import android.webkit.WebView;

/**
 * SDK-wide constants and switches.
 */
public class ConstantDef {

    /** A plain Android (native) integration; other extension types come from build_properties.txt. */
    public static final int EXTENSION_TYPE_ANDROID = 0;

    /**
     * Mutable, and the native Android type until something sets it otherwise.
     */
    public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ANDROID;

    /**
     * Turns remote debugging of the SDK's web views on or off, as the server directs.
     */
    public static void setDGM(boolean enableDebug) {
        // The setting is static on WebView, so it covers every web view in the app's process, not
        // only the SDK's.
        WebView.setWebContentsDebuggingEnabled(enableDebug);
    }
}
