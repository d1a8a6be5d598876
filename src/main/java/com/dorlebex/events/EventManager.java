/*
 * Records analytics events for widgets and sends each one to the server as soon as it is logged. A
 * lazily created single instance is configured once by init, either from a settings object or from
 * values saved in shared preferences. It keeps the log level, developer id, session id and
 * referral used for every event. Each public log method builds an Event with its item fields and
 * passes it to internalLogEvent, which drops it if its level exceeds the configured one, adds the
 * common fields, wraps it with fresh device parameters in an EventBulk and posts an async upload
 * from the main thread. Timed events are parked in a SparseArray by key between their start and
 * end calls.
 */
package com.dorlebex.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class EventManager {


    public static final String EVENTS_LAST_SESSION_ID_KEY = "last_session_id";
    /**
     * Name of the private preferences file that carries the log level and developer id across
     * launches when init gets no settings.
     */
    public static final String EVENTS_SHARED_PREFERENCES_KEY = "events_shared_preferences";

    private static final String OS_TYPE = "Android";

    /**
     * The same key is used in the settings JSON and in preferences for the log level.
     */
    public static final String LOG_LEVEL_KEY = "log_level";
    public static int SDK_STYLE_VERSION_NUM;
    /**
     * Levels compare numerically: an event is sent only when its level is at or below the
     * configured mLogLevel.
     */
    public static int LOG_NORMAL_LEVEL = 1;
    public static int LOG_CRITICAL_LEVEL;
    private static final int SCREEN_STATE_ON_AMOUNT = 10;
    private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;
    private static final int NIGHT_TIME_HOUR_VALUE_START = 21;
    private static final int NIGHT_TIME_HOUR_VALUE_END = 8;
    private static final int NIGHT_TIME_AMOUNT_EXTRA = 50;
    private static final int WIFI_CONNECTION_TYPE_AMOUNT_EXTRA = 20;
    private static final int THREE_G_CONNECTION_TYPE_AMOUNT = 10;

    private static final int DAY_TIME_AMOUNT = 10;
    private static final String FAILED_SERVER_SYNC = "Failed server syncing event.";

    private String mDeveloperID;
    private long mSessionID;
    private String mUserReferral;
    /**
     * The single shared instance, created by the first getInstance call.
     */
    private static EventManager mEventManager;

    /**
     * Main-looper handler shared across instances. Only its post method is used, to start uploads
     * on the main thread.
     */
    private static Utils.StaticHandler mSyncEventHandler;
    /**
     * Events started with a duration, held under the caller's int key until the matching end call.
     */
    private SparseArray<Event> mOpenedEventsSet;
    private int mLogLevel;

    private EventManager() {
        mOpenedEventsSet = new SparseArray<>();
    }

    /**
     * Returns the instance, initializing it from the stored settings if needed.
     *
     * @param context
     * @return EventManager instance
     */
    public static EventManager getInstance(Context context) {
        // Settings are applied only when the instance is first created. Later calls, even with a
        // different settings object, return the existing instance unchanged.
        if (mEventManager == null) {
            mEventManager = new EventManager();
            mEventManager.init(context, null);
        }
        return mEventManager;
    }

    /**
     * Returns the instance, initializing it from the given settings if needed.
     *
     * @param context
     * @param eventsSettingsJsonObject
     * @return EventManager instance
     */
    public static EventManager getInstance(Context context, JSONObject eventsSettingsJsonObject) {
        if (mEventManager == null) {
            mEventManager = new EventManager();
            mEventManager.init(context, eventsSettingsJsonObject);
        }
        return mEventManager;
    }

    private Handler getMyHandler() {
        if (mSyncEventHandler == null) {
            mSyncEventHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // not used
                }
            };
        }
        return mSyncEventHandler;
    }

    /**
     * Init Event manager class:
     * <p/>
     * 1) get log level
     * 2) set session id
     * 3) set developer id
     *
     * @param eventsSettingsJsonObject
     */
    public void init(Context context, JSONObject eventsSettingsJsonObject) {
        // get user referral
        mUserReferral = SdkDeviceUtils.getDeviceReferral(context);
        try {
            // A string resource named PROPERTY_APPLICATION_REFFERAL overrides the device referral.
            // It is looked up in the package of the SDK's app id, or in the context's package when
            // that id is null. A failed lookup keeps the device value.
            int referralStringResourceID = context.getResources().getIdentifier(
                    "PROPERTY_APPLICATION_REFFERAL",
                    "string",
                    DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName());
            if (referralStringResourceID != 0) {
                // Overriding application referral using string resources.
                mUserReferral = context.getString(referralStringResourceID);
            }
        } catch (Exception exc) {

        }

        SharedPreferences preferences = context.getSharedPreferences(EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);

        // init manager params
        try {
            // With settings, the log level (default LOG_CRITICAL_LEVEL), developer id and session
            // id come from them. Level and developer id are saved so that a later start without
            // settings can reuse them; the session id is not saved.
            if (eventsSettingsJsonObject != null) {
                mLogLevel = eventsSettingsJsonObject.optInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);
                mDeveloperID = eventsSettingsJsonObject.optString("DeveloperID", "");
                mSessionID = eventsSettingsJsonObject.optInt("SessionID", 0);

                SharedPreferences.Editor edit = preferences
                        .edit();
                edit.putInt(LOG_LEVEL_KEY, mLogLevel);
                edit.putString("DeveloperID", mDeveloperID);
                edit.apply();
            } else {
                // init the class from the last session parameters
                mLogLevel = preferences.getInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);
                mDeveloperID = preferences.getString("DeveloperID", "");
                // Without settings the session id is -1, which every event then carries in
                // SessionID.
                mSessionID = -1;
            }

            SDKLogger.printInfoLog("init Event manager");

        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager init " + e.getMessage());
        }
    }

    /**
     * Logs a content click event.
     *
     * @param context
     * @param widgetType
     * @param styleId
     * @param action
     * @param label
     * @param itemID
     * @param itemIndex
     */
    public int logClickEvent(Context context, String widgetType, String styleId, String action, String label, String itemID, int itemIndex) {
        // Content clicks use LOG_NORMAL_LEVEL, so they are dropped whenever mLogLevel is below it.
        // The method returns 0 either way.
        Event event = new Event();
        event.addParameterToJsonObject("ItemID", itemID);
        event.addParameterToJsonObject("ItemIndex", itemIndex);
        internalLogEvent(context, widgetType, styleId, LOG_NORMAL_LEVEL, event, "Content Click", action, label);
        return 0;
    }


    /**
     * Log an event
     *
     * @param context
     * @param widgetType
     * @param styleId
     * @param logLevel
     * @param category
     * @param action
     * @param label
     */
    public int logEvent(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label) {
        // Passes a null event, so internalLogEvent creates an empty one holding only the
        // timestamps and the base fields.
        internalLogEvent(context, widgetType, styleId, logLevel, null, category, action, label);
        return 0;
    }

    /**
     * @param key - the key is used to identify the event
     * @param logLevel
     * @param category
     * @param action
     * @param label
     */
    public int logEventWithDurationStart(String widgetType, String styleId, int logLevel, int key, String category, String action, String label, String itemID) {
        try {
            Event event = new Event();
            // Category, action and label are written now, because the end call passes null for
            // them and fillBaseEventParameters skips nulls.
            fillBaseEventParameters(event, category, action, label, widgetType, styleId);
            event.addParameterToJsonObject("ItemID", itemID);

            event.setLogLevel(logLevel);
            // The level check waits until the end call. A second start with the same key replaces
            // the earlier pending event, which is then never sent.
            mOpenedEventsSet.put(key, event);
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logEventWithDuration " + e.getMessage());
        }
        return 0;

    }

    /**
     * @param context
     * @param widgetType
     * @param styleId
     * @param key
     */
    public int logEventWithDurationEnd(Context context, String widgetType, String styleId, int key) {
        try {
            Event event = mOpenedEventsSet.get(key);
            // An unknown or already ended key does nothing except print the info log.
            if (event != null) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - event.getEventCreationTime();
                // Milliseconds since construction, narrowed to int. For example, an event created
                // at 1000 and ended at 3500 gives Duration 2500. Spans over Integer.MAX_VALUE ms,
                // about 24.8 days, keep only the low 32 bits and wrap.
                int intDuration = (int) duration;
                event.addParameterToJsonObject("Duration", intDuration);
                int level = event.getLogLevel();
                internalLogEvent(context, widgetType, styleId, level, event, null, null, null);
                // The entry is removed only after sending, so an exception before this point
                // leaves the event pending under its key.
                mOpenedEventsSet.remove(key);
            }
            SDKLogger.printInfoLog("activity end event called");

        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logEventWithDuration " + e.getMessage());
        }
        return 0;

    }

    public int logSponsoredContentImpressionEvent(Context context, String widgetType, String styleId, String action, String label, String advertiserId, String itemId, int itemIndex) {
        // Starts at -1 so that an exception before the hand-off returns -1. Once internalLogEvent
        // returns, the result is 0 whether or not the event passed the level filter.
        int resValue = -1;
        try {
            Event event = new Event();
            event.addParameterToJsonObject("ItemID", itemId);
            event.addParameterToJsonObject("AdvertiserID", advertiserId);
            event.addParameterToJsonObject("ItemIndex", itemIndex);
            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, event, "Sponsored Content", action, label);
            resValue = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
        }
        return resValue;
    }

    public int logOrganicContentImpressionEvent(Context context, String widgetType, String styleId, String action, String label, String itemId, int itemIndex) {
        int resValue = -1;
        try {
            Event event = new Event();
            event.addParameterToJsonObject("ItemID", itemId);
            event.addParameterToJsonObject("ItemIndex", itemIndex);
            // Same shape as the sponsored impression but without AdvertiserID, under the category
            // Organic Content.
            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, event, "Organic Content", action, label);
            resValue = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
        }
        return resValue;
    }

    public int logSponsoredContentClickEvent(Context context, String widgetType, String styleId, String label, String advertiserId, String itemId, int itemIndex) {
        int resValue = -1;
        try {
            Event event = new Event();
            event.addParameterToJsonObject("ItemID", itemId);
            event.addParameterToJsonObject("AdvertiserID", advertiserId);
            event.addParameterToJsonObject("ItemIndex", itemIndex);
            // Here the action is fixed to Click, unlike the impression variant where the caller
            // supplies it.
            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Click", label);
            resValue = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
        }
        return resValue;
    }

    public int logSponsoredConversionEvent(Context context, String widgetType, String styleId, Event event, String label, String advertiserId, String itemId, int fullImpressions, int uniqueImpressions, int sponsoredConversionValue) {
        int resValue = -1;
        try {
            // A caller-supplied event is extended in place: its earlier keys are kept, but ItemID,
            // AdvertiserID, ItemIndex, intField and intField2 are overwritten.
            if (event == null) {
                event = new Event();
            }
            event.addParameterToJsonObject("ItemID", itemId);
            event.addParameterToJsonObject("AdvertiserID", advertiserId);
            // ItemIndex, intField and intField2 carry the full impressions, the unique impressions
            // and the conversion value, in that order.
            event.addParameterToJsonObject("ItemIndex", fullImpressions);
            event.addParameterToJsonObject("intField", uniqueImpressions);
            event.addParameterToJsonObject("intField2", sponsoredConversionValue);
            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Conversion", label);
            resValue = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logSponsoredConversionEvent " + e.getMessage());
        }
        return resValue;
    }

    public int logSponsoredContentInstallEvent(Context context, String widgetType, String styleId, String label, String advertiserId, String itemId, int itemIndex) {
        int resValue = -1;
        try {
            Event event = new Event();
            event.addParameterToJsonObject("ItemID", itemId);
            event.addParameterToJsonObject("AdvertiserID", advertiserId);
            event.addParameterToJsonObject("ItemIndex", itemIndex);
            // Install completion uses the fixed action Install Completed.
            internalLogEvent(context, widgetType, styleId, LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Install Completed", label);
            resValue = 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog("Error on EventManager logImpressionEvent " + e.getMessage());
        }
        return resValue;
    }


    public int LogEventWithIntField(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label, int intFieldValue) {
        Event event = new Event();
        event.addParameterToJsonObject("intField", intFieldValue);
        // Unlike the other wrappers, this returns internalLogEvent's result, which is 0.
        return internalLogEvent(context, widgetType, styleId, logLevel, event, category, action, label);
    }


    /**
     * Log an event
     *
     * @param context
     * @param widgetType
     * @param styleId
     * @param logLevel
     * @param event
     * @param category
     * @param action
     * @param label
     */
    public int logEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label) {
        // Public entry point for a prebuilt event. A null event is replaced by an empty one inside
        // internalLogEvent.
        return internalLogEvent(context, widgetType, styleId, logLevel, event, category, action, label);
    }

    /**
     * Fill the event and send it to the server if its level is within the current log level
     *
     * @param context
     * @param widgetType
     * @param styleId
     * @param logLevel
     * @param event
     * @param category
     * @param action
     * @param label
     */
    private synchronized int internalLogEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label) {

        // Example: with mLogLevel 1, an event of level 1 is sent and one of level 2 is dropped
        // without any log line.
        if (logLevel <= mLogLevel) {
            // build event
            if (event == null) {
                event = new Event();
            }
            // Synchronized on the instance, so base fields are added and a bulk is queued for one
            // event at a time.
            fillBaseEventParameters(event, category, action, label, widgetType, styleId);
            try {

                final EventBulk eventBulk = new EventBulk();
                // add device params - now we are doing sync per each event in real time
                JSONObject jsonDeviceParams = getBulkDeviceParamsJsonObject(context);
                eventBulk.setDeviceParamsJSONObject(jsonDeviceParams);
                // create event bulk object
                ArrayList<Event> events = new ArrayList<>(Collections.singletonList(event));
                eventBulk.setEventArrayList(events);
                syncEventToServer(context, eventBulk);

            } catch (Exception e) {
                // dont want to crash or distract the app
            }
        }

        return 0;
    }

    /**
     * A null category, action, label, widget type or style id leaves that key untouched, so values
     * set earlier on the same event survive. SessionID and the fixed SdkVersion string are written
     * every time.
     */
    private int fillBaseEventParameters(Event event, String category, String action, String label, String widgetType, String styleId) {
        if (category != null) {
            event.addParameterToJsonObject("Category", category);
        }

        if (action != null) {
            event.addParameterToJsonObject("Action", action);
        }

        if (label != null) {
            event.addParameterToJsonObject("Label", label);
        }
        event.addParameterToJsonObject("SessionID", mSessionID);
        if (widgetType != null) {
            event.addParameterToJsonObject("WidgetType", widgetType);
        }
        if (styleId != null) {
            event.addParameterToJsonObject("StyleId", styleId);
        }
        event.addParameterToJsonObject("SdkVersion", "8.9.9");
        return 0;
    }

    private JSONObject getBulkDeviceParamsJsonObject(Context context) {
        JSONObject jsonDeviceParams = new JSONObject();
        // A null context gives an empty object. Because the object itself is non-null, EventBulk
        // can still build a body from it.
        if (context != null) {
            try {
                // When init set no developer id, this falls back to the value in preferences, or
                // the empty string.
                if (mDeveloperID == null)
                    mDeveloperID = context.getSharedPreferences(EVENTS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString("DeveloperID", "");

                jsonDeviceParams.put("UserRefferal", mUserReferral);
                // PackageID and AppID both prefer the SDK's app id. They differ only in their
                // fallback, the context package name versus the package info's name.
                jsonDeviceParams.put("PackageID", DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName());

                // getPackageInfo throws for an unknown package. Any exception stops the filling,
                // keeps the keys put so far and logs the error.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                jsonDeviceParams.put("AppVersion", String.valueOf(packageInfo.versionName));
                jsonDeviceParams.put("AppID", DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : String.valueOf(packageInfo.packageName));
                jsonDeviceParams.put("DeveloperID", mDeveloperID);
                jsonDeviceParams.put("EventVersion", 0);
                jsonDeviceParams.put("DeviceType", String.valueOf(Build.DEVICE));
                jsonDeviceParams.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
                jsonDeviceParams.put("DeviceModel", String.valueOf(Build.MODEL));

                // Masking screenLayout with SCREENLAYOUT_SIZE_MASK yields Android's size class: 1
                // small, 2 normal, 3 large, 4 xlarge, 0 undefined.
                int screenType = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                jsonDeviceParams.put("ScreenType", String.valueOf(screenType));

                jsonDeviceParams.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // densityDpi is the screen density in dots per inch, for example 160 for mdpi or
                // 480 for xxhdpi.
                int dpi = metrics.densityDpi;
                jsonDeviceParams.put("DpiFactor", String.valueOf(dpi));
                jsonDeviceParams.put("ScreenW", String.valueOf(SdkDeviceUtils.getScreenSize(context, true)));
                jsonDeviceParams.put("ScreenH", String.valueOf(SdkDeviceUtils.getScreenSize(context, false)));

                jsonDeviceParams.put("OsType", OS_TYPE);
                // OsVersion is the API level number, not the release name.
                jsonDeviceParams.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));
                jsonDeviceParams.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));
                jsonDeviceParams.put("TimeZone", EventParameters.getCurrentTimezoneOffset());

                jsonDeviceParams.put("Country", String.valueOf(Locale.getDefault().getCountry()));

                jsonDeviceParams.put("EventType", "Device Info");

                jsonDeviceParams.put("SdkVersion", "8.9.9");

                jsonDeviceParams.put("ExtensionType", ConstantDef.SDK_EXTENSION_TYPE);
            } catch (Exception e) {
                SDKLogger.printErrorLog("Error when trying to create device params: " + e.getMessage());
            }
        }
        return jsonDeviceParams;
    }


    /**
     * Sends the event bulk to the server with an async task started from the main thread
     *
     * @param context
     * @param eventBulk
     */
    private void syncEventToServer(final Context context, final EventBulk eventBulk) {
        Handler handler = getMyHandler();
        // Posting to the main looper makes the AsyncTask be created and executed on the UI thread,
        // which AsyncTask requires on older platform versions.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventSyncAsyncTask eventAsyncTask = new EventSyncAsyncTask(context);
                try {
                    // The thread-pool executor lets uploads run in parallel instead of queuing
                    // behind other AsyncTasks on the serial default. Any execution failure, even
                    // running out of memory, is logged and the event is lost.
                    eventAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventBulk);
                } catch (OutOfMemoryError e) {
                    SDKLogger.printErrorLog(FAILED_SERVER_SYNC);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(FAILED_SERVER_SYNC);

                }
            }
        });
    }
}
