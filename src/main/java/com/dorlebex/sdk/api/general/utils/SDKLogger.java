/*
 * Wraps Android's Log at the debug, info, warning and error levels, using one shared tag when the
 * caller gives none.
 */
package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

/**
 * The SDK's log lines, on Android's log under one tag unless the caller names its own.
 */
public class SDKLogger {

    private static final String TAG = "DorlebexSDK";

    public static void printDebugLog(String msg) {
        printDebugLog(TAG, msg);
    }

    public static void printDebugLog(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", because Log rejects a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void printInfoLog(String msg) {
        // Info has no overload that takes a tag, so it always logs under the shared tag.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printWarningLog(String msg) {
        printWarningLog(TAG, msg);
    }

    public static void printWarningLog(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void printErrorLog(String msg) {
        printErrorLog(TAG, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
