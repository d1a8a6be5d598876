/*
 * Holds one analytics event as a JSON object that is stamped with its creation time when
 * constructed and then grows by key-value puts or by merging another JSON text. A row id and a log
 * level are kept beside the JSON, outside it. Every add method catches and logs its own errors, so
 * building an event never throws to the caller.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Event {
    private final String TAG = Event.class.getName();

    /**
     * The live payload. getJSONObject hands out this same instance, and setJsonObject may set it
     * to null, which the string-merge overload handles by adopting the parsed object.
     */
    private JSONObject mJsonObject;
    private String mRowID;
    private int mLogLevel;
    /**
     * Epoch milliseconds taken at construction; duration events subtract it from their end time.
     */
    private long mCreationTime;

    public Event() {
        this.mJsonObject = new JSONObject();
        DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());

        // Timestamp in milliseconds
        mCreationTime = System.currentTimeMillis();
        // LogTimeUTC carries epoch milliseconds as text, so it does not depend on any zone.
        // LogTimeLocal is a readable form in the default zone, taken from a second clock call.
        String timeStamp = String.valueOf(mCreationTime);
        String sDate = df.format(new Date(System.currentTimeMillis()));

        try {
            this.mJsonObject.put("LogTimeUTC", timeStamp);
            this.mJsonObject.put("LogTimeLocal", sDate);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to add parameters to JsonObject: " + e.getMessage());
        }
    }

    public void addParameterToJsonObject(String parameterKey, String parameterValue) {
        // A null key or value is dropped silently, so an absent item id leaves no ItemID key
        // rather than a null entry.
        if (parameterKey == null || parameterValue == null) {
            return;
        }

        try {
            this.mJsonObject.put(parameterKey, parameterValue);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to add parameter to JsonObject: " + e.getMessage());
        }
    }

    /**
     * The numeric overloads have no null check. A failing put is logged, and the event keeps its
     * previous content.
     */
    public void addParameterToJsonObject(String parameterKey, int parameterValue) {
        try {
            this.mJsonObject.put(parameterKey, parameterValue);

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to add parameter to JsonObject: " + e.getMessage());
        }
    }

    public void addParameterToJsonObject(String parameterKey, long parameterValue) {
        try {
            this.mJsonObject.put(parameterKey, parameterValue);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to add parameter to JsonObject: " + e.getMessage());
        }
    }

    public void addParameterToJsonObject(String jsonAsString) {
        if (jsonAsString == null) {
            return;
        }

        try {
            if (this.mJsonObject == null) {
                mJsonObject = new JSONObject(jsonAsString);
            } else {
                // Merges key by key and overwrites clashes: an existing {"A":"1"} merged with
                // {"A":"2","B":3} becomes {"A":"2","B":3}. Malformed text throws before any key is
                // copied, so the event stays unchanged.
                JSONObject newObject = new JSONObject(jsonAsString);
                Iterator<String> keys = newObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        this.mJsonObject.put(key, newObject.get(key));
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to add iterate JsonObject: " + e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to add jsonAsString to JsonObject: " + e.getMessage());
        }
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.mJsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return this.mJsonObject;
    }

    public void setRowID(String rowID) {
        this.mRowID = rowID;
    }

    public String getRowID() {
        return this.mRowID;
    }

    public void setLogLevel(int logLevel) {
        this.mLogLevel = logLevel;
    }

    public int getLogLevel() {
        return this.mLogLevel;
    }

    public long getEventCreationTime() {
        return mCreationTime;
    }
}
