/*
 * Keeps page values in one private SharedPreferences file under keys built as
 * life|widgetType|pageUrl|key. saveData stores a value under exactly one life, loadData finds it
 * whatever its life, and resetStorage clears values by matching the key prefix for a life and,
 * optionally, a widget type.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage for the SDK's HTML pages, scoped by widget type and page URL, each value with
 * a {@link StorageLife}.
 */
public class SdkCookieManager {

    private static final String PREFERENCES_NAME = "dorlebex_cookie_storage";
    private static final String SEPARATOR = "|";

    public static void saveData(Context context, String widgetType, String pageUrl, String key, String value, StorageLife storageLife) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (StorageLife life : StorageLife.values()) {
            // Removing the key under every life first means saving with a new life leaves no older
            // copy under another life.
            editor.remove(storageKey(life, widgetType, pageUrl, key));
        }
        // apply writes to disk in the background, but the new value can be read from memory at
        // once.
        editor.putString(storageKey(storageLife, widgetType, pageUrl, key), value).apply();
    }

    /**
     * The stored value whatever its life, or null.
     */
    public static String loadData(Context context, String widgetType, String pageUrl, String key) {
        SharedPreferences preferences = getPreferences(context);
        // Lives are tried in enum order; after saveData at most one of them matches.
        for (StorageLife life : StorageLife.values()) {
            String value = preferences.getString(storageKey(life, widgetType, pageUrl, key), null);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Removes the values of the given life, for one widget type or, when it is null, for all.
     */
    public static void resetStorage(Context context, String widgetType, StorageLife storageLife) {
        SharedPreferences preferences = getPreferences(context);
        // Example: widget type "banner" gives the prefix "<life>|banner|", while null gives
        // "<life>|" and so matches every widget type.
        String prefix = storageLife.name() + SEPARATOR + (widgetType == null ? "" : widgetType + SEPARATOR);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private static String storageKey(StorageLife life, String widgetType, String pageUrl, String key) {
        return life.name() + SEPARATOR + widgetType + SEPARATOR + pageUrl + SEPARATOR + key;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
