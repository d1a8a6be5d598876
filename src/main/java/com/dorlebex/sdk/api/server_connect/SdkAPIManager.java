/*
 * Builds the server's request URLs and turns their JSON replies into ResultData; buildUrl adds the
 * publisher id from init to every URL. init must run first, or getSdkApiInstance runs it with the
 * SDK's stored id and token. The single instance keeps the application context. Asynchronous calls
 * go through BaseConnectionClient.runAsync, so parsing, image caching and logging happen on a pool
 * thread, and callbacks on the main thread. getStyle and sendEvents block the caller instead.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.utils.DorlebexParams;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The SDK's calls to the Dorlebex server, made with the publisher's credentials.
 */
public class SdkAPIManager {

    private static final String TAG = "SdkAPIManager";
    private static final String INIT_PATH = "/sdk/init";
    private static final String STYLE_PATH = "/sdk/style";
    private static final String EVENTS_PATH = "/sdk/events";
    /**
     * The waterfall and bid paths go to the waterfall domain; the other paths go to the main
     * domain.
     */
    private static final String WATERFALL_PATH = "/sdk/waterfall";
    private static final String BID_PATH = "/sdk/bid";
    private static final String CONTENT_PATH = "/sdk/content";

    /**
     * The one instance. Calling init again reuses it and overwrites its credentials for everyone
     * holding the reference.
     */
    private static SdkAPIManager sSdkAPIManager;

    /**
     * Set by init; buildUrl adds it to every request.
     */
    private String mPublisherId;
    private String mSecurityToken;
    /**
     * When true, logged() prints each URL with its raw reply.
     */
    private boolean mDeveloperLogging;
    private String mPackageId;
    private Context mContext;

    public static synchronized void init(Context context, String publisherId, String securityToken, boolean developerLogging) {
        // Synchronized together with getSdkApiInstance, so the instance is created once; its
        // fields are rewritten on every call, not just the first.
        if (sSdkAPIManager == null) {
            sSdkAPIManager = new SdkAPIManager();
        }
        sSdkAPIManager.mPublisherId = publisherId;
        sSdkAPIManager.mSecurityToken = securityToken;
        sSdkAPIManager.mDeveloperLogging = developerLogging;
        // Prefers the app id the SDK holds and falls back to the context's package name.
        sSdkAPIManager.mPackageId = DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName();
        // The application context is kept rather than the caller's, so a passed activity is not
        // held after it ends.
        sSdkAPIManager.mContext = context.getApplicationContext();
    }

    public static synchronized SdkAPIManager getSdkApiInstance(Context context) {
        if (sSdkAPIManager == null) {
            // Lazy setup with logging off, using the SDK's stored publisher id and token.
            init(context, DorlebexSDK.getPublisherID(), DorlebexSDK.getAuthToken(), false);
        }
        return sSdkAPIManager;
    }

    /**
     * Asks the server to initialize the SDK. The reply is a JSON object with "success",
     * "messageCode" or "errorMessage", and the app's "properties".
     */
    public void initSdk(Context context, ApiResultCallback<PropertiesObj> callback) {
        // publisher_id comes first, then auth_token, package_id and sdk_version; Uri.Builder
        // percent-encodes each value.
        final String url = buildUrl(BaseConnectionClient.getDomain() + INIT_PATH)
                .appendQueryParameter("auth_token", mSecurityToken)
                .appendQueryParameter("package_id", mPackageId)
                .appendQueryParameter("sdk_version", DorlebexSDK.getSDKVersion())
                .build().toString();
        BaseConnectionClient.runAsync(new BaseConnectionClient.Request<PropertiesObj>() {
            @Override
            public ResultData<PropertiesObj> run() throws Exception {
                // A reply that is not JSON throws JSONException, which runAsync turns into
                // onFailed.
                JSONObject reply = new JSONObject(logged(url, BaseConnectionClient.get(url)));
                // messageCode is used whenever that key exists, even on failure; otherwise
                // errorMessage, otherwise null. The null fallback keeps an absent key null rather
                // than empty.
                ResultData<PropertiesObj> result = resultOf(reply,
                        reply.has("messageCode") ? reply.optString("messageCode") : reply.optString("errorMessage", null));
                JSONObject properties = reply.optJSONObject("properties");
                // Missing or non-object properties leave the data null, so a successful status can
                // arrive without data.
                if (properties != null) {
                    result.setData(new PropertiesObj(properties));
                }
                return result;
            }
        }, callback);
    }

    /**
     * The style: a JSON object of widget properties by widget name. Blocks; call it off the main
     * thread.
     */
    public String getStyle(int styleVersion) throws Exception {
        // Both the URL and the request are made on the calling thread. On the main thread, Android
        // throws NetworkOnMainThreadException. Any HTTP or I/O failure propagates to the caller.
        String url = buildUrl(BaseConnectionClient.getDomain() + STYLE_PATH)
                .appendQueryParameter("style_version", String.valueOf(styleVersion))
                .build().toString();
        return logged(url, BaseConnectionClient.get(url));
    }

    /**
     * Sends an event bulk and returns the server's reply. Blocks; call it off the main thread.
     */
    public String sendEvents(String eventBulkJson) throws Exception {
        // Sent as a JSON POST. A non-2xx reply throws IOException from request.
        String url = buildUrl(BaseConnectionClient.getDomain() + EVENTS_PATH).build().toString();
        return logged(url, BaseConnectionClient.post(url, eventBulkJson));
    }

    /**
     * The ad waterfall of a widget type and style: a JSON object with "success" and the content's
     * "keys" and "items".
     */
    public void getWaterfall(String widgetType, String styleId, String rewarded, ApiResultCallback<ContentData> callback) {
        // Uses the waterfall domain, so updateWaterfallDomain redirects only this call and getBid.
        getContentData(buildUrl(BaseConnectionClient.getWaterfallDomain() + WATERFALL_PATH)
                .appendQueryParameter("widget_type", widgetType)
                .appendQueryParameter("style_id", styleId)
                .appendQueryParameter("rewarded", rewarded)
                .build().toString(), callback);
    }

    /**
     * The content of a widget type and style, in the waterfall's form; the items' images are
     * cached before it is delivered.
     */
    public void getContent(String widgetType, String styleId, ApiResultCallback<ContentData> callback) {
        // Parsed and cached exactly like getWaterfall, but fetched from the main domain.
        getContentData(buildUrl(BaseConnectionClient.getDomain() + CONTENT_PATH)
                .appendQueryParameter("widget_type", widgetType)
                .appendQueryParameter("style_id", styleId)
                .build().toString(), callback);
    }

    private void getContentData(final String url, ApiResultCallback<ContentData> callback) {
        BaseConnectionClient.runAsync(new BaseConnectionClient.Request<ContentData>() {
            @Override
            public ResultData<ContentData> run() throws Exception {
                JSONObject reply = new JSONObject(logged(url, BaseConnectionClient.get(url)));
                // No message code is passed, so the status carries only the success flag.
                ResultData<ContentData> result = resultOf(reply, null);
                // On failure the body is not parsed and the data stays null, but onServerResult
                // still fires; only exceptions lead to onFailed.
                if (result.getResponseStatus().getIsSuccessful()) {
                    ContentData contentData = new ContentData(reply);
                    // Items are cached one at a time on the pool thread before the result is
                    // posted, so the callback waits for every cacheAsset call. With 10 items and
                    // one failing, nine are cached and the result still arrives.
                    for (ContentItem item : contentData.getContentDataItems()) {
                        try {
                            // Items without an image URL are skipped.
                            if (item.getImageUrl() != null) {
                                AssetUtil.cacheAsset(mContext, item.getImageUrl());
                            }
                        } catch (Exception e) {
                            SDKLogger.printErrorLog(TAG, "Failed to cache " + item.getImageUrl() + ": " + e.getMessage());
                        }
                    }
                    result.setData(contentData);
                }
                return result;
            }
        }, callback);
    }

    /**
     * A bid for an ad instance and type ("interstitial", "rewarded", "banner"): the reply's "bid",
     * with its "id" and the "rtb_response" that carries its ad, or no data when there is none.
     */
    public void getBid(String instanceId, String adType, ApiResultCallback<JSONObject> callback) {
        final String url = buildUrl(BaseConnectionClient.getWaterfallDomain() + BID_PATH)
                .appendQueryParameter("instance_id", instanceId)
                .appendQueryParameter("ad_type", adType)
                .build().toString();
        BaseConnectionClient.runAsync(new BaseConnectionClient.Request<JSONObject>() {
            @Override
            public ResultData<JSONObject> run() throws Exception {
                JSONObject reply = new JSONObject(logged(url, BaseConnectionClient.get(url)));
                // Unlike initSdk, only errorMessage is read. The data is the "bid" object whatever
                // the success flag, or null when it is absent.
                ResultData<JSONObject> result = resultOf(reply, reply.optString("errorMessage", null));
                result.setData(reply.optJSONObject("bid"));
                return result;
            }
        }, callback);
    }

    /**
     * The signal for a bidder to price an ad of this type ("interstitial", "rewarded", "banner"):
     * what the SDK knows of this app, device and session, as a JSON string.
     */
    public String getSignalData(String adType) {
        // Runs on the caller's thread and reads package, preference and network state. The first
        // call for an install also stores the install id, which is sent as the device hash and
        // changes if the app's data is cleared.
        return new DorlebexParams.ParamBuilder()
                .setPublisherId(mPublisherId)
                .setPackageId(mPackageId)
                .setSdkVersion(DorlebexSDK.getSDKVersion())
                .setOsVersion(Build.VERSION.SDK_INT).setOsType("android")
                .setAppVersionCode(Utils.getAppVersionCode(mContext))
                .setAppVersionName(Utils.getAppVersionName(mContext))
                .setDeviceType(Utils.getDeviceType(mContext))
                .setDeviceLang(Locale.getDefault().getLanguage())
                .setDeviceHash(Utils.getSessionId(mContext))
                .setManufacturer(Build.MANUFACTURER).setModel(Build.MODEL)
                .setNetworkType(Utils.getNetworkType(mContext))
                .setWidgetType(adType)
                .build().toString();
    }

    /**
     * A GET whose reply goes to the callback, if there is one, as the reply's text.
     */
    public void callGetURL(Context context, final String url, ApiResultCallback<String> callback) {
        BaseConnectionClient.runAsync(new BaseConnectionClient.Request<String>() {
            @Override
            public ResultData<String> run() throws Exception {
                ResultData<String> result = new ResultData<>();
                // The whole reply text is the data; the status stays null, so callers must not
                // read getResponseStatus.
                result.setData(logged(url, BaseConnectionClient.get(url)));
                return result;
            }
        }, callback);
    }

    /**
     * A result whose status is the reply's "success", with the given message or error code.
     */
    private static <T> ResultData<T> resultOf(JSONObject reply, String errorCode) {
        ResponseStatus status = new ResponseStatus();
        // A missing or non-boolean "success" counts as failure; optBoolean also accepts the
        // strings "true" and "false".
        status.setIsSuccessful(reply.optBoolean("success", false));
        status.setErrorCode(errorCode);
        ResultData<T> result = new ResultData<>();
        result.setResponseStatus(status);
        return result;
    }

    private Uri.Builder buildUrl(String url) {
        // Any query already in the given URL is kept, and publisher_id is added after it.
        return Uri.parse(url).buildUpon().appendQueryParameter("publisher_id", mPublisherId);
    }

    private String logged(String url, String reply) {
        // Logs the full URL with its query, and the whole reply, only when developer logging is
        // on.
        if (mDeveloperLogging) {
            SDKLogger.printDebugLog(TAG, url + " -> " + reply);
        }
        return reply;
    }
}
