/*
 * Wraps the server's JSON and reads each setting with opt methods, so a missing key gives a
 * default instead of a JSONException.
 */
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
        // 0 when missing, the same version the style request uses when no properties are stored.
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

    /**
     * The longest hold-back of a retried ad load after failures, in seconds; 0 or less turns it off.
     */
    public int getMaxThrottleTime() {
        // 30 seconds when the key is missing.
        return mJson.optInt("max_throttle_time", 30);
    }

    public String getInterstitialHtmlLink() {
        return mJson.optString("interstitial_html_link", null);
    }

    /**
     * The page that plays the SDK's own HTML content items, or null.
     */
    public String getDefaultHtmlLink() {
        return mJson.optString("default_html_link", null);
    }

    /**
     * The default interstitial page for an HTML type ("vast", "mraid", …), or null.
     */
    public String getInterstitialDefaultLinkForType(String type) {
        JSONObject links = mJson.optJSONObject("interstitial_default_links");
        // Null when either the links object or the entry for this type is missing.
        return links != null ? links.optString(type, null) : null;
    }

    @Override
    public String toString() {
        // Gives back the wrapped JSON text, which ServerConfigStorage saves and later parses back
        // into a PropertiesObj.
        return mJson.toString();
    }
}
