/*
 * Collects device and app values through a chained builder into one JSON object, which toString
 * turns into text. Each setter goes through put, which writes one fixed snake_case key and returns
 * the builder so calls chain; build then wraps the collected object.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app parameters handed to a page; {@link #toString()} gives them as a JSON object
 * with snake_case keys, a null value as JSON null.
 */
public class DorlebexParams {

    /**
     * The collected values; only toString reads them.
     */
    private final JSONObject mValues;

    private DorlebexParams(JSONObject values) {
        mValues = values;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }

    public static class ParamBuilder {

        private final JSONObject mValues = new JSONObject();

        /**
         * Private, so the keys stay fixed to the setters; calling a setter twice overwrites its
         * key, and the last value wins.
         */
        private ParamBuilder put(String key, Object value) {
            try {
                // A null becomes JSONObject.NULL so the key still appears; setCarrierName(null)
                // yields "carrier_name":null, not a missing key.
                mValues.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                // only a NaN or infinite number is refused; the key is left out
                SDKLogger.printErrorLog("DorlebexParams", "Invalid value for " + key + ": " + value);
            }
            return this;
        }

        public ParamBuilder setPublisherId(String publisherId) {
            return put("publisher_id", publisherId);
        }

        public ParamBuilder setAuthToken(String authToken) {
            return put("auth_token", authToken);
        }

        public ParamBuilder setPackageId(String packageId) {
            return put("package_id", packageId);
        }

        public ParamBuilder setSdkVersion(String sdkVersion) {
            return put("sdk_version", sdkVersion);
        }

        public ParamBuilder setActualSdkVersion(String actualSdkVersion) {
            return put("actual_sdk_version", actualSdkVersion);
        }

        /**
         * Integers are stored as JSON numbers, not strings; setOsVersion(30) gives
         * "os_version":30.
         */
        public ParamBuilder setOsVersion(int osVersion) {
            return put("os_version", osVersion);
        }

        public ParamBuilder setOsType(String osType) {
            return put("os_type", osType);
        }

        public ParamBuilder setExtensionType(int extensionType) {
            return put("extension_type", extensionType);
        }

        public ParamBuilder setAppVersionCode(int appVersionCode) {
            return put("app_version_code", appVersionCode);
        }

        public ParamBuilder setAppVersionName(String appVersionName) {
            return put("app_version_name", appVersionName);
        }

        public ParamBuilder setDeviceType(String deviceType) {
            return put("device_type", deviceType);
        }

        public ParamBuilder setDeviceLang(String deviceLang) {
            return put("device_lang", deviceLang);
        }

        public ParamBuilder setDeviceHash(String deviceHash) {
            return put("device_hash", deviceHash);
        }

        public ParamBuilder setManufacturer(String manufacturer) {
            return put("manufacturer", manufacturer);
        }

        public ParamBuilder setModel(String model) {
            return put("model", model);
        }

        public ParamBuilder setWebviewVersion(String webviewVersion) {
            return put("webview_version", webviewVersion);
        }

        /**
         * Stored as a JSON number with its fraction; 5.5 gives "screen_size":5.5.
         */
        public ParamBuilder setScreenSize(double screenSize) {
            return put("screen_size", screenSize);
        }

        public ParamBuilder setDpi(int dpi) {
            return put("dpi", dpi);
        }

        public ParamBuilder setScreenCategory(String screenCategory) {
            return put("screen_category", screenCategory);
        }

        /**
         * Stored as a JSON boolean, true or false, not as text.
         */
        public ParamBuilder setWifiMode(boolean wifiMode) {
            return put("wifi_mode", wifiMode);
        }

        public ParamBuilder setCarrierName(String carrierName) {
            return put("carrier_name", carrierName);
        }

        public ParamBuilder setNetworkType(String networkType) {
            return put("network_type", networkType);
        }

        public ParamBuilder setResolutionHeight(int resolutionHeight) {
            return put("resolution_height", resolutionHeight);
        }

        public ParamBuilder setResolutionWidth(int resolutionWidth) {
            return put("resolution_width", resolutionWidth);
        }

        public ParamBuilder setWidgetType(String widgetType) {
            return put("widget_type", widgetType);
        }

        public ParamBuilder setCacheBuster(String cacheBuster) {
            return put("cache_buster", cacheBuster);
        }

        /**
         * A key whose setter was never called is absent from the output, unlike a null value,
         * which shows as null.
         */
        public DorlebexParams build() {
            return new DorlebexParams(mValues);
        }
    }
}
