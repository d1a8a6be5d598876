/*
 * Keeps JSON text in the Config table: the app properties under one fixed key, and each widget's
 * properties under its name with a prefix. Every access goes through the no-argument
 * DatabaseManager.getInstance, so until the SDK has created the store, loads return null and saves
 * do nothing.
 */
package com.dorlebex.sdk.api.general.database;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * The server configuration kept between runs: the app properties, and the style's properties of
 * each widget under the widget's TAG. Nothing is kept or found before the SDK opens its store.
 */
public class ServerConfigStorage {

    private static final String APP_PROPERTIES_KEY = "app_properties";
    /**
     * The prefix keeps widget keys apart from the app properties key; a widget named
     * "app_properties" is saved as "widget:app_properties".
     */
    private static final String WIDGET_KEY_PREFIX = "widget:";

    private static final ServerConfigStorage sServerConfigStorage = new ServerConfigStorage();

    public static ServerConfigStorage getInstance() {
        return sServerConfigStorage;
    }

    public PropertiesObj loadAppProperties() {
        JSONObject json = load(APP_PROPERTIES_KEY);
        return json != null ? new PropertiesObj(json) : null;
    }

    public void insertAppProperties(PropertiesObj properties) {
        save(APP_PROPERTIES_KEY, properties.toString());
    }

    public JSONObject loadProperties(String widgetKey) {
        return load(WIDGET_KEY_PREFIX + widgetKey);
    }

    public void insertProperties(String widgetKey, JSONObject properties) {
        save(WIDGET_KEY_PREFIX + widgetKey, properties.toString());
    }

    private JSONObject load(String key) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        try {
            String value = databaseManager != null ? databaseManager.loadConfigValue(key) : null;
            // Stored text that is not valid JSON is logged and read as null, the same as a missing
            // key.
            return value != null ? new JSONObject(value) : null;
        } catch (Exception e) {
            SDKLogger.printErrorLog("ServerConfigStorage", "Failed to load " + key + ": " + e.getMessage());
            return null;
        }
    }

    private void save(String key, String value) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        if (databaseManager != null) {
            databaseManager.saveConfigValue(key, value);
        }
    }
}
