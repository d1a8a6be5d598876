/*
 * Turns one positional JSON row into typed fields by looking each field name up in the shared
 * name-to-index map, through small helpers that treat an unmapped name, a short row and JSON null
 * all as absent. Unreadable enums, extra parameters or view indexes fall back to null or 0 instead
 * of throwing, so one bad field never stops the row from loading. The no-argument constructor
 * leaves every field unset for items filled through setters.
 */
package com.dorlebex.sdk.api.structure;

import com.dorlebex.sdk.api.general.enums.ContentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * One content item: a row of values read by a map from field name to index in the row. The fields
 * are "id", "name", "data", "advertiser_id", "content_type" and "html_type" (enum constant names,
 * any case), "html_url", "extra_parameters" (an object or a JSON string), "real_view_index" and
 * "is_promoted"; a field missing from the map stays unset.
 */
public class ContentItem {

    public enum HtmlType {
        VAST, MRAID, JAVASCRIPT, DOUBLE_CLICK, SUPER_AWESOME
    }

    private JSONArray mJSONitem;
    private String mId;
    private String mName;
    private String mData;
    private String mAdvertiserID;
    private ContentType mContentType;
    private String mHtmlUrl;
    private HtmlType mHtmlType;
    private JSONObject mExtraParameters;
    private int mRealViewIndex;
    private boolean mIsPromoted;
    private String mImageUrl;
    private boolean mShouldDisplayMaximizeButton;
    private boolean mIsAvoidAutoImpression;
    private String mThirdPartyImpressionBeacon;

    public ContentItem() {
    }

    /**
     * Besides the fields the class comment lists, also reads "image_url", "show_maximize",
     * "avoid_auto_impression" and "impression_beacon"; none of these reads throws on a bad value.
     */
    public ContentItem(JSONArray values, HashMap<String, Integer> keys) {
        mJSONitem = values;
        mId = optString(values, keys, "id");
        mName = optString(values, keys, "name");
        mData = optString(values, keys, "data");
        mAdvertiserID = optString(values, keys, "advertiser_id");
        mContentType = optEnum(ContentType.class, optString(values, keys, "content_type"));
        mHtmlUrl = optString(values, keys, "html_url");
        mHtmlType = optEnum(HtmlType.class, optString(values, keys, "html_type"));
        Object extra = opt(values, keys, "extra_parameters");
        // An object is kept as it is; a string is parsed, and one that isn't a JSON object leaves
        // the field null, as does any other type such as an array.
        if (extra instanceof JSONObject) {
            mExtraParameters = (JSONObject) extra;
        } else if (extra instanceof String) {
            try {
                mExtraParameters = new JSONObject((String) extra);
            } catch (JSONException e) {
                // not an object: no extra parameters
            }
        }
        Object realViewIndex = opt(values, keys, "real_view_index");
        // A number is truncated, 3.7 giving 3; a string is parsed, "5" giving 5; a missing value
        // becomes the text "null" through String.valueOf, which fails to parse and, like " 5" or
        // "abc", yields 0.
        try {
            mRealViewIndex = realViewIndex instanceof Number ? ((Number) realViewIndex).intValue()
                    : Integer.parseInt(String.valueOf(realViewIndex));
        } catch (NumberFormatException e) {
            mRealViewIndex = 0;
        }
        mIsPromoted = optBoolean(values, keys, "is_promoted");
        mImageUrl = optString(values, keys, "image_url");
        mShouldDisplayMaximizeButton = optBoolean(values, keys, "show_maximize");
        mIsAvoidAutoImpression = optBoolean(values, keys, "avoid_auto_impression");
        mThirdPartyImpressionBeacon = optString(values, keys, "impression_beacon");
    }

    /**
     * Returns null when the name isn't mapped or its index is past the end of the row, and turns
     * JSONObject.NULL into null so callers see one kind of absence.
     */
    private static Object opt(JSONArray values, HashMap<String, Integer> keys, String key) {
        Integer index = keys.get(key);
        Object value = index == null ? null : values.opt(index);
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Any present value becomes text, so a number 42 reads as "42" and a boolean true as "true".
     */
    private static String optString(JSONArray values, HashMap<String, Integer> keys, String key) {
        Object value = opt(values, keys, key);
        return value == null ? null : value.toString();
    }

    /**
     * True only for "true" in any case or exactly "1"; "yes", "2", "false" or an absent field all
     * give false.
     */
    private static boolean optBoolean(JSONArray values, HashMap<String, Integer> keys, String key) {
        String value = optString(values, keys, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * Matches the upper-cased text against the constant names, using Locale.US so a device locale
     * such as Turkish can't change letters like i; "vast" gives VAST, and null or an unknown name
     * gives null.
     */
    private static <E extends Enum<E>> E optEnum(Class<E> type, String name) {
        try {
            return name == null ? null : Enum.valueOf(type, name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The raw values row, or null for an item built with setters.
     */
    public JSONArray getJSONitem() {
        return mJSONitem;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getAdvertiserID() {
        return mAdvertiserID;
    }

    public void setAdvertiserID(String advertiserID) {
        mAdvertiserID = advertiserID;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public String getHTMLUrl() {
        return mHtmlUrl;
    }

    public HtmlType getHtmlType() {
        return mHtmlType;
    }

    public JSONObject getExtraParameters() {
        return mExtraParameters;
    }

    public int getRealViewIndex() {
        return mRealViewIndex;
    }

    public boolean isPromoted() {
        return mIsPromoted;
    }

    public void setIsPromoted(boolean isPromoted) {
        mIsPromoted = isPromoted;
    }

    /**
     * The image of an item that isn't HTML, or null.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * True for a third-party HTML item (one with an HTML type), which plays in its own page rather
     * than in the SDK's content page.
     */
    public boolean getIsNonDefaultHtml() {
        return mHtmlType != null;
    }

    public boolean getShouldDisplayMaximizeButton() {
        return mShouldDisplayMaximizeButton;
    }

    public boolean getIsAvoidAutoImpression() {
        return mIsAvoidAutoImpression;
    }

    /**
     * A URL to fetch when the item is first shown, or null.
     */
    public String getThirdPartyImpressionBeacon() {
        return mThirdPartyImpressionBeacon;
    }
}
