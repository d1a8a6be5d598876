/*
 * Parses a server response into a name-to-position map built from "keys" and a list of ContentItem
 * rows built from "items", every row reading its fields through that one shared map. A missing
 * "keys" array throws JSONException; a missing "items" array leaves the list empty, so
 * isHasContentToShow reports false.
 */
package com.dorlebex.sdk.api.structure;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content from the Dorlebex server: "keys", the field names in the order of each row, and "items",
 * one row of values per content item.
 */
public class ContentData {

    private final HashMap<String, Integer> mKeysMap = new HashMap<>();
    private final ArrayList<ContentItem> mContentDataItems = new ArrayList<>();

    public ContentData(JSONObject json) throws JSONException {
        JSONArray keys = json.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            // A name listed twice keeps its last position.
            mKeysMap.put(keys.getString(i), i);
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            mContentDataItems.add(new ContentItem(items.getJSONArray(i), mKeysMap));
        }
    }

    public ArrayList<ContentItem> getContentDataItems() {
        return mContentDataItems;
    }

    public HashMap<String, Integer> getmKeysMap() {
        return mKeysMap;
    }

    public boolean isHasContentToShow() {
        return !mContentDataItems.isEmpty();
    }
}
