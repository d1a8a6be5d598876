package com.dorlebex.sdk.api.general.utils;

import org.json.JSONObject;

/**
 * The app properties that the Dorlebex server returns on SDK init, kept as the server's JSON.
 */
public class PropertiesObj {

    private final JSONObject mJson;

    public PropertiesObj(JSONObject json) {
        mJson = json;
    }

    public int getSdkStyleVersion() {
        return mJson.optInt("sdk_style_version", 0);
    }

    public boolean getShouldEnableChromeDebug() {
        return mJson.optBoolean("enable_chrome_debug", false);
    }

    public String getGPSFeedApiDomain() {
        return mJson.optString("gps_feed_api_domain", null);
    }

    public String getWaterfallDomain() {
        return mJson.optString("waterfall_domain", null);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
