/*
 * Writes string values into the SDK's one private preferences file, the same file
 * Utils.getSessionId reads its install id from.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

/**
 * The SDK's own preferences file.
 */
public class SharedPreferencesUtils {

    static final String PREFERENCES_NAME = "dorlebex_sdk_preferences";

    public static void saveStringValue(Context context, String key, String value) {
        // apply() updates the in-memory values at once but writes to disk in the background.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
