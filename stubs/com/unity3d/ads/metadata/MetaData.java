/*
 * Stand-in for the Unity Ads SDK's metadata (UnityAds, README): values set on it take effect, and are
 * kept for the SDK, when they are committed.
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private static final Map<String, Object> sCommitted = new HashMap<>();

    private final Map<String, Object> mValues = new HashMap<>();

    /**
     * context is ignored and commits go only to a static in-memory map; the SDK writes committed
     * values to its storage.
     */
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        mValues.put(key, value);
    }

    public void commit() {
        synchronized (sCommitted) {
            sCommitted.putAll(mValues);
            Log.i("UnityAds", "metadata committed: " + sCommitted);
        }
    }
}
