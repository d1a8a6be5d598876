package com.dorlebex.sdk.api.ui_views.html_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.cache.CacheWebViewFactory;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.DorlebexParams;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.WebViewVisibilityListener;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.structure.IsEventRecord;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.web_view_clients.DorlebexWebChromeClient;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlViewWrapper extends RelativeLayout implements HtmlJavaScriptInterafce {

    /**
     * Fraction of the smaller side used for the square loading spinner: of the screen at
     * construction, and of the view itself in onSizeChanged.
     */
    protected static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.35f;

    /**
     * Compared with WidgetType string values on close to choose which interstitial close event to
     * post, and passed to every analytics and storage call.
     */
    protected String mWidgetType = "";
    /**
     * Both handlers are bound to the main looper in initHandler; mEventHandler also dispatches
     * numbered messages to onHandleLocalUiThreadedEvents, while mExecutionHandler only runs posted
     * Runnables.
     */
    protected Handler mEventHandler;
    protected Handler mExecutionHandler;
    protected ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;

    /**
     * Cleared when a simulated click starts being handled and set again only by onRestoreClick, so
     * any further simulateClick arriving in between is ignored.
     */
    protected boolean mAllowClickHandling = true;
    /**
     * Null after destroy() or when WebView construction failed; most methods check for null before
     * touching it.
     */
    public HtmlFiveWebView mWebView;
    /**
     * Last URL that got past the block and http checks in shouldOverrideUrlLoading; reset to an
     * empty string only when loadHtml misses the cache.
     */
    private String mLastOverloadUrl = "";
    protected String mStyleId;
    protected String mHtmlPageUrl;
    protected ContentItem mContentItem;
    protected LoadingProgressView mLoadingProgressView;
    /**
     * Held softly so the activity can still be collected; every use calls get() again and skips
     * the work, or falls back to getContext(), when it returns null.
     */
    protected SoftReference<Context> mInFocusActivityContext;
    protected IOnHtmlWebViewInterface mHtmlWebViewListener;
    /**
     * One-shot listener: it is notified on the first ON_LOAD_FINISHED and then cleared.
     */
    protected IOnInitFinishedListener mSdkInitListener;
    /**
     * Starts true, but setData turns it false unless the item's extra parameters carry showClose
     * set to true.
     */
    protected boolean mIsShowClose = true;
    /**
     * Replaced by the state whose ordinal the page sends through onAdStateChanged.
     */
    protected AdState mAdState = AdState.AD_STOPED;
    /**
     * Each of these banner and advertiser-ID callbacks holds only the latest listener passed in; a
     * newer call replaces it, and the page's answer goes to whichever listener is current.
     */
    private BannerLoadJSInterface mBannerLoadJSInterface;
    private BannerShowJSInterface mBannerShowJSInterface;
    private BannerInvokeUrlInterface mBannerInvokeUrlInterface;
    private GetAdvertiserIdInterface mGetAdvertiserIdInterface;
    protected static final String TAG = "HtmlViewWrapper";
    /**
     * Global name of this object inside the page; onPageFinished also builds its resize call with
     * this name, so both uses must match.
     */
    private static final String JS_OBJECT_NAME = "DorlebexAndroid";

    private int mPreviousOrientation;
    /**
     * When true, every finished page load asks the page to report its body size back through
     * resize().
     */
    private boolean mAllowJSResize = false;
    /**
     * Set by the page through setBlockClick and reset to false by every loadHtml; while it is
     * true, navigations and forwardToGooglePlay calls are dropped.
     */
    private boolean blockClick = false;
    /**
     * True only when initView finished without throwing; otherwise mWebView may be null or only
     * partly set up.
     */
    public boolean webViewInitialized = false;


    public HtmlViewWrapper(Context context, boolean clearCache) {
        super(context);

        // Any Throwable, including a failure to create the WebView itself, is caught and logged,
        // so constructing this view never throws.
        try {
            initView(clearCache);
            webViewInitialized=true;
        } catch (Throwable ex) {
            Log.e(TAG, "Failed to init WebView:\n" + ex.getMessage());
        }
    }

    public void setWidgetType(String widgetType) {
        this.mWidgetType = widgetType;
    }

    public String getWidgetType() {
        return this.mWidgetType;
    }

    public void setStyleID(String styleId) {
        this.mStyleId = styleId;
    }

    /**
     * A null item throws here. The page URL is taken from the item's data field and is what
     * reloadHtml later loads.
     */
    public void setData(ContentItem contentItem) {
        this.mContentItem = contentItem;
        this.mHtmlPageUrl = contentItem.getData();

        //apply web view properties and the close button flag from the item's extra parameters
        setAndApplyExternalProperties(contentItem.getExtraParameters());
    }

    public void setInFocusActivityContext(Context context) {
        try {
            // Contexts that are not activities are ignored, which leaves any earlier activity
            // reference in place.
            if (context != null && context instanceof Activity) {
                mPreviousOrientation = ((Activity) context).getRequestedOrientation();
                mInFocusActivityContext = new SoftReference<>(context);
            }
        } catch (Exception e) {
            Log.d(TAG, "setInFocusActivityContext | exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * With null extra parameters nothing changes. Otherwise webview_properties are applied only if
     * the WebView exists, and showClose is read with a default of false, so parameters that hold
     * only webview_properties make isShowClose() return false.
     */
    private void setAndApplyExternalProperties(JSONObject extraParameters) {

        if (extraParameters != null) {
            if (extraParameters.has("webview_properties") && !extraParameters.isNull("webview_properties")) {
                JSONObject webViewProps = extraParameters.optJSONObject("webview_properties");
                if (webViewProps != null) {
                    if (mWebView!=null)
                        mWebView.applyProperties(webViewProps);
                }
            }
            mIsShowClose = extraParameters.optBoolean("showClose", false);
        }
    }

    /**
     * Repeats loadHtml with the URL from the last setData or loadHtml, so a cached copy is used if
     * one exists.
     */
    public void reloadHtml() {
        loadHtml(mHtmlPageUrl);
    }

    /**
     * Pause and resume are passed straight to the WebView and skipped once it is gone.
     */
    public void pauseWebView(){
        if(mWebView!=null)
            mWebView.onPause();
    }
    public void resumeWebView(){
        if(mWebView!=null)
            mWebView.onResume();
    }
    public void loadHtml(String pageUrl) {

        //reset blockClick property
        setBlockClick(false);
        try {
            CacheWebViewFactory cacheWebViewFactory = CacheWebViewFactory.getInstance();
            if (!cacheWebViewFactory.hasCache(pageUrl)) {
                cacheWebViewFactory.addCacheAsync(pageUrl, pageUrl, null);
                mLastOverloadUrl = "";
                mHtmlPageUrl = pageUrl;
                if (!mHtmlPageUrl.startsWith("http://")) {
                    Context context = getContext();
                    if (mHtmlPageUrl != null) {
                        ScreenUtils.getScreenSize(context);
                        mHtmlPageUrl.contains("?");
                        if (mWebView != null) {
                            mWebView.loadUrl(pageUrl);
                        }
                    }
                }
            } else {
                if (mWebView != null) {
                    mWebView.loadDataWithBaseURL(cacheWebViewFactory.getCache(pageUrl).getWebUrl(), cacheWebViewFactory.getCache(pageUrl).getWebViewContent(), "text/html", "utf-8", null);
                }
            }

        } catch (Exception e) {
            // Any failure while checking the cache or loading is logged and not rethrown.
            SDKLogger.printErrorLog(TAG, "Error when trying to load " + pageUrl + ": " + e.getMessage());
        }
    }

    /**
     * The order matters: the handlers must exist before the WebView client can send messages, and
     * the spinner is added after the WebView so that it is drawn above it.
     */
    private void initView(boolean clearCache) throws Exception {
        initHandler();
        initWebView(clearCache);
        initProgressLoadingView();
    }

    /**
     * Both handlers use the main looper because bridge calls arrive on a WebView background
     * thread, while views and listeners must be touched on the UI thread.
     */
    private void initHandler() {
        mExecutionHandler = new Handler(Looper.getMainLooper());
        mEventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandleLocalUiThreadedEvents(msg);
            }
        };
    }

    /**
     * Runs on the main thread for every numbered message. It is protected so subclasses can handle
     * extra codes.
     */
    protected void onHandleLocalUiThreadedEvents(Message msg) {
        switch (msg.what) {
            case ON_LOAD_FINISHED:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onHtmlFinishedLoading();
                }
                if (mSdkInitListener != null) {
                    mSdkInitListener.onInitFinished();
                    mSdkInitListener = null;
                }
                break;
            case ON_LOAD_STARTED:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onHtmlStartLoading();
                }
                break;
            case ON_VIEW_READY:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onViewReady();
                }
                break;
            case ON_VIEW_READY_2:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onViewReady2();
                }
                break;
            case ON_CLOSE:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onClose();
                }

                // Only the two interstitial widget types post a close event on the EventBus; any
                // other type just notifies the listener and clears the cache.
                Object eventMessage = null;


                if (mWidgetType != null && (mWidgetType.equals(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue()))) {
                    eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                } else if (mWidgetType != null && (mWidgetType.equals(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue()))) {
                    eventMessage = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                }

                if (eventMessage != null) {
                    EventBus.getDefault().post(eventMessage);
                }
                // The cache and history are cleared on every close, whatever the widget type.
                clearCache();
                break;

            case ON_RECEIVED_ERROR:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onErrorReceived();
                }
                break;
            case ON_NOTIFY_VAST_AD_READY:
                if (mHtmlWebViewListener != null) {
                    // arg1 carries readiness as 1 or 0 and obj carries the optional JSON text. A
                    // missing or unparsable obj gives null properties, but readiness is still
                    // reported.
                    JSONObject vastProperties = null;
                    Object vastObject = msg.obj;
                    if (vastObject != null && vastObject instanceof String) {
                        try {
                            vastProperties = new JSONObject((String) msg.obj);
                        } catch (JSONException e) {
                            SDKLogger.printErrorLog(HtmlViewWrapper.class.getCanonicalName(), "Error parsing vast properties!");
                        }
                    }
                    if (msg.arg1 == 1) {
                        mHtmlWebViewListener.onNotifyVastReady(true, vastProperties);
                    } else {
                        mHtmlWebViewListener.onNotifyVastReady(false, vastProperties);
                    }
                }
                break;

            case ON_REWARDED:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onRewarded();
                }
                break;

            case ON_REWARDED_STARTED:
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onRewardedVideoStarted();
                }
                break;

            case ON_NOTIFY_AD_READY:
                // Decoded the same way as the vast case, then forwarded to onNotifyAdReady.
                if (mHtmlWebViewListener != null) {
                    JSONObject vastProperties = null;
                    Object vastObject = msg.obj;
                    if (vastObject != null && vastObject instanceof String) {
                        try {
                            vastProperties = new JSONObject((String) msg.obj);
                        } catch (JSONException e) {
                            SDKLogger.printErrorLog(HtmlViewWrapper.class.getCanonicalName(), "Error parsing vast properties!");
                        }
                    }
                    if (msg.arg1 == 1) {
                        mHtmlWebViewListener.onNotifyAdReady(true, vastProperties);
                    } else {
                        mHtmlWebViewListener.onNotifyAdReady(false, vastProperties);
                    }
                }
                break;

            case ON_AD_STATE_CHANGE:
                try {
                    // arg1 is the AdState ordinal: 0 is AD_PLAYING and 1 is AD_STOPED. Any other
                    // value, for example 2, throws and is ignored, and the listener is then told
                    // the unchanged previous state.
                    mAdState = AdState.values()[msg.arg1];
                } catch (Exception e) {
                }

                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onAdStateChanged(mAdState);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Throws a plain Exception only when the WebView cannot be constructed, which makes the
     * constructor leave webViewInitialized false.
     */
    private void initWebView(boolean clearCache) throws Exception {

        try {
            mWebView = new HtmlFiveWebView(getContext());
        } catch (Throwable tw) {
            String error = "Failed to init WebView:\n" + tw.getMessage();
            Log.e(TAG, error);
            throw new Exception(error);
        }

        // clearCache already sees the new mWebView, so a requested clear happens before any page
        // loads.
        if(clearCache){
            clearCache();
        }
        // Page focus follows visibility: the page's focus() or blur() runs whenever the WebView
        // reports a change.
        mWebView.setWebViewVisibilityListener(new WebViewVisibilityListener() {
            @Override
            public void onWebViewBecameVisible(boolean isVisible) {

                if (isVisible) {
                    invokeJSfunction("javascript:focus()");
                } else {
                    invokeJSfunction("javascript:blur()");
                }
            }
        });


        // Registered before any load, so the bridge object is present when the first page's
        // scripts run.
        applyJavaScriptInterfaces();
        mWebView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith("http://")) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Start and finish are queued as messages, so the listener is called from
                // onHandleLocalUiThreadedEvents.
                mEventHandler.sendEmptyMessage(ON_LOAD_STARTED);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mEventHandler.sendEmptyMessage(ON_LOAD_FINISHED);
                if (mAllowJSResize) {
                    SDKLogger.printDebugLog("DorlebexBannerPresenter | onPageFinished | calling js.resize");
                    // Asks the page to call this object's resize with the width and height of its
                    // body's bounding box, which resize() treats as dp values.
                    mWebView.loadUrl("javascript:" + JS_OBJECT_NAME + ".resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (blockClick) {
                    return true;
                }

                if (url.startsWith("http://")) {
                    return true;
                }

                mLastOverloadUrl = url;

                SDKLogger.printDebugLog("DorlebexBannerPresenter | shouldOverrideUrlLoading | url: " + url);
                //rovio items let the web view load the URL, all other items handle it here
                if (mContentItem != null && mContentItem.getContentType() != null
                        && mContentItem.getContentType() == ContentType.ROVIO_ITEM) {
                    return super.shouldOverrideUrlLoading(view, url);

                }
                // Every other item type goes to handleOverrideUrlLoading, which in this class
                // always consumes the URL.
                return handleOverrideUrlLoading(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | onReceivedError: " + errorCode + ", description: " + description);
                // The error label joins the code and the description, so code -2 with description
                // x becomes "-2: x". It is logged at critical level together with the failing URL,
                // and item and advertiser IDs are added only when an item is set.
                Event event = new Event();
                if (mContentItem != null) {
                    event.addParameterToJsonObject("ItemID", mContentItem.getId());
                    event.addParameterToJsonObject("AdvertiserID", mContentItem.getAdvertiserID());
                }
                EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_CRITICAL_LEVEL, event,
                        "WebView Error", String.valueOf(errorCode).concat(": ").concat(description), failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });

        // The WebView fills its parent so the page covers the whole wrapper; the spinner added
        // afterwards sits centered on top of it.
        mWebView.setWebChromeClient(new DorlebexWebChromeClient());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mWebView, layoutParams);

    }

    @SuppressLint("JavascriptInterface")
    protected void applyJavaScriptInterfaces() {
        // Exposes this object's @JavascriptInterface methods to page scripts under JS_OBJECT_NAME.
        // It is protected so subclasses can register something else.
        mWebView.addJavascriptInterface(this, JS_OBJECT_NAME);
    }

    /**
     * Handles the overridden URL loading by opening the URL in Google Play.
     *
     * @param url URL that was overload
     */
    protected boolean handleOverrideUrlLoading(WebView view, String url) {
        // Always returns true, so the WebView itself never navigates to the URL.
        openGooglePlayStore(url);
        return true;
    }


    /**
     * Chooses background or foreground handling by content type. Promoted apps take the background
     * path, HTML items follow the cpi_play flag in element 11 of their JSON array, and every other
     * case, including having no item, opens in the foreground.
     */
    protected void openGooglePlayStore(String url) {

        //open the URL according to the content item's type
        try {
            if (mContentItem != null && mContentItem.getContentType() != null) {
                switch (mContentItem.getContentType()) {
                    case PROMOTED_PLAY_APPLICATION:
                        openGooglePlayInBackground(url);
                        break;

                    case HTML:
                        if (mContentItem.getJSONitem() != null) {
                            try {
                                // A missing index 11, or a value there that is not a JSON object,
                                // throws and falls back to the foreground path; cpi_play defaults
                                // to false.
                                JSONObject appExtraObject = mContentItem.getJSONitem().getJSONObject(11);
                                boolean isInBackground = appExtraObject.optBoolean("cpi_play", false);
                                if (isInBackground) {
                                    openGooglePlayInBackground(url);
                                } else {
                                    openGooglePlayInForeground(url);
                                }
                            } catch (Exception ex) {
                                openGooglePlayInForeground(url);
                            }
                        } else {
                            openGooglePlayInForeground(url);
                        }
                        break;

                    default:
                        openGooglePlayInForeground(url);
                        break;
                }
            } else {
                openGooglePlayInForeground(url);
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to open google start for promoted app: \n" + e.getMessage());
        }
    }

    /**
     * Does two independent things. It asks the page for the advertiser ID and records a store
     * event once the answer arrives. Without waiting for that answer, it checks the parental lock
     * and then launches an ACTION_VIEW intent for the URL.
     */
    protected void openGooglePlayInForeground(final String url) {

        // Prefers the in-focus activity and falls back to the view's own context when none was set
        // or it has been collected.
        Context context = mInFocusActivityContext != null ? mInFocusActivityContext.get() : null;
        if (context == null) {
            context = getContext();
        }

        final Context finalContext = context;

        // This callback replaces any earlier advertiser-ID listener and runs on the bridge thread
        // when the page calls onGetAdvertiserId.
        getAdvertiserId(new GetAdvertiserIdInterface() {

            @Override
            public void onGetAdvertiserId(String value) {
                String advertiserID = null;
                // Nothing is recorded for a null or empty advertiser ID.
                if (value != null && !value.equals("")) {
                    advertiserID = value;
                    Uri uri = Uri.parse(url);
                    uri.getHost();
                    String urlString = uri.toString();
                    // Only URLs that look like store links are recorded, and the check is a plain
                    // substring match on the whole URL.
                    if (urlString != null && (urlString.contains("play.google.com") || urlString.contains("market.android.com") || urlString.contains("market://"))) {
                        String packageID = null;
                        try {
                            // The id query parameter names the package, so a URL with
                            // id=com.example.app gives com.example.app. When the parameter is
                            // missing, decode throws, packageID stays null and no record is
                            // written.
                            packageID = URLDecoder.decode(uri.getQueryParameter("id"), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (packageID != null && !packageID.equals("")) {

                            // The record holds the package, the promoted-app type, the advertiser,
                            // the current time in milliseconds as text, the widget type and the
                            // style, with an empty name and index 0.
                            IsEventRecord isEventRecord = new IsEventRecord();
                            isEventRecord.setPackageName(packageID);
                            isEventRecord.setContentType(ContentType.PROMOTED_PLAY_APPLICATION.toString());
                            isEventRecord.setName("");
                            isEventRecord.setPositionIndex(0);
                            isEventRecord.setAdvertiserId(advertiserID);
                            isEventRecord.setTimeStamp(System.currentTimeMillis() + "");
                            isEventRecord.setWidgetType(mWidgetType);
                            isEventRecord.setStyleId(mStyleId);
                            DatabaseManager.getInstance(finalContext).getIsEventTable().insertRecord(isEventRecord);
                        }
                    }
                }
            }

        });

        // With the lock active, the URL opens only after a correct unlock; a wrong password logs
        // an Incorrect Password event and stops there.
        ContentExecutionHandler.checkForParentalLock(context, new ContentExecutionHandler.IOnParentalLockStatusListener() {
            @Override
            public void onLockActive(boolean wasUnLocked) {

                if (!wasUnLocked) {
                    EventManager.getInstance(finalContext).logEvent(finalContext, mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, null,
                            "Sponsored Content", "Incorrect Password", "");
                    return;
                }

                Intent promotedAppIntent = new Intent(Intent.ACTION_VIEW);
                promotedAppIntent.setData(Uri.parse(url));
                if (finalContext != null) {
                    // NEW_TASK is added because finalContext may be a context that is not an
                    // activity.
                    promotedAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    finalContext.startActivity(promotedAppIntent);
                }
            }

            @Override
            public void onLockNotActive() {
                Intent promotedAppIntent = new Intent(Intent.ACTION_VIEW);
                promotedAppIntent.setData(Uri.parse(url));
                if (finalContext != null) {
                    promotedAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    finalContext.startActivity(promotedAppIntent);
                }
            }
        });
    }

    /**
     * Reads mContentItem's ID, so it may only be called while an item is set, which
     * openGooglePlayStore ensures. The click is handed to ContentExecutionHandler as a
     * promoted-app item carrying the URL.
     */
    protected void openGooglePlayInBackground(String url) {
        Context context = mInFocusActivityContext != null ? mInFocusActivityContext.get() : null;
        if (context == null) {
            context = getContext();
        }

        ContentItem contentItem = new ContentItem();
        contentItem.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
        contentItem.setData(url);
        contentItem.setId(mContentItem.getId());
        ContentExecutionHandler.handleContentItemClick(context, contentItem, mWidgetType, mStyleId, 0, false, null);
    }

    private void initProgressLoadingView() {

        mLoadingProgressView = new LoadingProgressView(getContext());

        //we must calculate the size according to the screen dimensions
        Point size = Utils.getScreenSize(getContext());


        int width = Math.min(size.x, size.y);
        //use only a percent of the smallest side
        int loadingViewWidth = (int) (width * LOADING_PROGRESS_DEFAULT_RATIO);

        // For a 1080 by 1920 screen the smaller side is 1080, and 1080 times 0.35 is 378, so the
        // spinner is a 378 by 378 square centered in the wrapper.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(loadingViewWidth, loadingViewWidth);
        lp.addRule(CENTER_IN_PARENT);

        addView(mLoadingProgressView, lp);
    }

    /**
     * Posted to the main thread. A view index that cannot be parsed, for example null or 2a, is
     * logged and sent as position 0.
     */
    protected void invokeOnImpressionServed(final String item_id, final String item_name,
                                            final String ad_id, final String view_index) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {

                int positionIndex = 0;

                try {
                    positionIndex = Integer.parseInt(view_index);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to parse positionIndex: " + e.getMessage());
                }
                EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(getContext(),
                        mWidgetType, mStyleId, "Impression", item_name,
                        ad_id, item_id, positionIndex);
            }
        });
    }

    /**
     * Expects a two-element JSON array with keys first and values second. Each key maps to its
     * position, so [[id,name],[a1,n1]] gives id at 0 and name at 1, and ContentItem builds itself
     * from the values at those indexes. A repeated key keeps its last position, and nothing
     * happens with fewer than two elements or no keys.
     */
    protected void invokeOnSimulateClick(final String contentItemStr, final int pos) {

        if (contentItemStr != null) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        ContentItem contentItem = null;

                        //first array holds the keys, second array holds the item values
                        JSONArray keysAndValues = new JSONArray(contentItemStr);

                        if (keysAndValues.length() > 1) {

                            JSONArray keysJson = keysAndValues.getJSONArray(0);

                            HashMap<String, Integer> map = new LinkedHashMap<String, Integer>();

                            if (keysJson != null && keysJson.length() > 0) {
                                for (int i = 0; i < keysJson.length(); ++i) {
                                    map.put(keysJson.getString(i), i);
                                }
                            }

                            if (!map.isEmpty()) {
                                JSONArray valuesJson = keysAndValues.getJSONArray(1);
                                if (valuesJson != null) {

                                    contentItem = new ContentItem(valuesJson, map);
                                }
                            }


                        }
                        // Handling needs both the click flag and a live activity; when the
                        // activity is gone, the flag is left as it is and the click is dropped.
                        if (contentItem != null && mAllowClickHandling) {

                            if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
                                // Blocks further simulated clicks until ContentExecutionHandler
                                // calls onRestoreClick.
                                mAllowClickHandling = false;

                                ContentExecutionHandler.handleContentItemClick(mInFocusActivityContext.get(), contentItem, mWidgetType, mStyleId, pos, true, new ContentExecutionHandler.IOnHandleClickListener() {
                                    @Override
                                    public void onRestoreClick() {
                                        mAllowClickHandling = true;
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        String errMsg = e.getLocalizedMessage();
                        if (!TextUtils.isEmpty(errMsg)) {
                            SDKLogger.printErrorLog(errMsg);
                        }
                    }
                }
            });
        }

    }

    /**
     * The bridge call arrives off the main thread, so the dialog is opened from a posted Runnable.
     */
    protected void invokeAboutClick() {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                startAboutDorlebexDialog();
            }
        });
    }

    protected void invokeParentalClick() {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                startParentalLockDialog();
            }
        });
    }

    /**
     * The listener is notified on the main thread, and nothing happens when there is none.
     */
    protected void invokeMaximizedClick() {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onOpenMaximized();
                }
            }
        });
    }

    /**
     * Malformed property JSON is ignored, and applyProperties is then not called.
     */
    protected void invokeInitiateWebViewProperties(final String webViewProperties) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject properties = new JSONObject(webViewProperties);
                    mWebView.applyProperties(properties);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Each number is parsed on its own, with 0 as the fallback. For example, view index 2, reward
     * key abc and reward value 50 log position 2, key 0 and value 50. The event object is sent
     * empty.
     */
    protected void onInvokeConversionServed(final String item_id, final String item_name,
                                            final String ad_id, final String view_index,
                                            final String rewardKey, final String rewardValue) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {

                int positionIndex = 0;
                int rewardKeyNumber = 0;
                int rewardValueNumber = 0;

                try {
                    positionIndex = Integer.parseInt(view_index);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to parse positionIndex: " + e.getMessage());
                }

                try {
                    rewardKeyNumber = Integer.parseInt(rewardKey);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to parse rewardKey: " + e.getMessage());
                }

                try {
                    rewardValueNumber = Integer.parseInt(rewardValue);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to parse rewardValue: " + e.getMessage());
                }

                final Event event = new Event();

                EventManager.getInstance(getContext()).logSponsoredConversionEvent(getContext(),
                        mWidgetType, mStyleId, event, item_name,
                        ad_id, item_id, positionIndex, rewardKeyNumber, rewardValueNumber);
            }
        });
    }

    protected void onRequestStoreLocalParam(final String key, final String value, final String storageLife) {
        // Read here, so that an unknown storage life throws to the caller's catch.
        final StorageLife life = StorageLife.valueOf(storageLife);
        // The widget type and current page URL are passed along with the key, the same pair that
        // onGetLocalParam passes when loading.
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkCookieManager.saveData(getContext(), mWidgetType, mHtmlPageUrl, key, value, life);
            }
        });
    }

    /**
     * The value is loaded on the calling bridge thread, then the page callback is posted to the
     * main thread with key and value quoted as JS strings. With no function name,
     * dorlebexReturnedValue is used, so key score holding 7 runs
     * dorlebexReturnedValue("score","7").
     */
    protected void onGetLocalParam(String functionNameParam, final String key) {

        final String value = SdkCookieManager.loadData(getContext(), mWidgetType, mHtmlPageUrl, key);
        final String functionName = (functionNameParam == null) ? "dorlebexReturnedValue" : functionNameParam;
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                final String javaScriptFunction = "javascript:" + functionName + "(" + jsString(key) + "," + jsString(value) + "  );";
                invokeJSfunction(javaScriptFunction);
            }
        });
    }

    /**
     * Turns any value into a quoted JS string literal with quotes and backslashes escaped, so the
     * text a"b becomes "a\"b". A null value becomes the text null inside quotes, not JS null.
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * The listener call is posted to the main thread and skipped when no listener is set.
     */
    private void onGetDonePlayback() {

        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onDonePlayBack();
                }
            }
        });
    }


    /**
     * The lock state is read on the calling thread and passed to the page function as the string
     * 'true' or 'false', not as a boolean. A null function name does nothing.
     */
    private void onGetParentalLockState(final String function) {
        if (function != null) {
            final boolean isParentalLockActive = ParentalLockDialog.isParentalLockActive(getContext());
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    final String javaScriptFunction = "javascript:" + function + "('" + isParentalLockActive + "');";
                    invokeJSfunction(javaScriptFunction);
                }
            });
        }
    }


    protected void onForwardToGooglePlay(final String advID, final String packageName, final String url, final String widgetType, final String styleId, final String itemIndex) {


        if (url.startsWith("http://")) {
            return;
        }

        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {

                int positionIndex = 0;
                try {
                    positionIndex = Integer.parseInt(itemIndex);
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to parse item index: " + e.getMessage());
                }

                ContentItem contentItem = new ContentItem();
                contentItem.setId(packageName);
                contentItem.setName("");
                contentItem.setData(url);
                contentItem.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
                contentItem.setAdvertiserID(advID);
                contentItem.setIsPromoted(true);

                if (mViewPagerItemClickListener != null) {
                    mViewPagerItemClickListener.onClickEnd(contentItem, positionIndex);
                } else {
                    if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
                        ContentExecutionHandler.handleContentItemClick(mInFocusActivityContext.get(), contentItem, widgetType, styleId, positionIndex, false, null);
                    }
                }
            }
        });
    }


    /**
     * Does nothing unless the in-focus context is a live Activity. The value 0 is replaced by
     * sensor landscape, and any other value goes straight to setRequestedOrientation, so the page
     * must send ActivityInfo constants.
     */
    protected void invokeSetDeviceOrientation(final int orientation) {
        if (mInFocusActivityContext != null
                && mInFocusActivityContext.get() != null
                && mInFocusActivityContext.get() instanceof Activity) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {

                    int screenOrientation = (orientation == 0) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : orientation;
                    ((Activity) mInFocusActivityContext.get()).setRequestedOrientation(screenOrientation);
                }
            });
        }
    }

    /**
     * Events without a category or action are dropped. jsonData, when present, is added to the
     * event's parameters, and the event is logged at normal level under the current widget type
     * and style.
     */
    protected void onInvokeSendEvent(final String type, final String category, final String action, final String label, final String jsonData) {

        if (category != null && action != null) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {

                    SDKLogger.printDebugLog("SendEvent", "type = " + type);
                    SDKLogger.printDebugLog("SendEvent", "category = " + category);
                    SDKLogger.printDebugLog("SendEvent", "action = " + action);
                    SDKLogger.printDebugLog("SendEvent", "label = " + label);
                    SDKLogger.printDebugLog("SendEvent", "jsonData = " + jsonData);
                    SDKLogger.printDebugLog("SendEvent", "mStyleId = " + mStyleId);
                    SDKLogger.printDebugLog("SendEvent", "mWidgetType = " + mWidgetType);

                    Event event = new Event();
                    event.setLogLevel(EventManager.LOG_NORMAL_LEVEL);

                    if (jsonData != null) {
                        event.addParameterToJsonObject(jsonData);
                    }
                    EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType,
                            mStyleId, EventManager.LOG_NORMAL_LEVEL, event, category,
                            action, label);

                }
            });
        }
    }

    /**
     * Posts only when the spinner exists, and starts or stops its animation on the main thread.
     */
    protected void onToggleLoadingState(final boolean isLoading) {

        if (mLoadingProgressView != null) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isLoading) {
                        mLoadingProgressView.startLoadingAnimation();
                    } else {
                        mLoadingProgressView.stopLoadingAnimation();
                    }
                }
            });
        }
    }

    /**
     * Notifies whether a vast ad is ready, together with the properties sent from JS.
     *
     * @param isReady boolean parameter to notify vast is ready and has a vast ad to handle
     */
    protected void onNotifyIsVastAdReady(boolean isReady, String properties) {

        // Readiness travels as arg1, 1 or 0, and the properties travel as obj; both are read back
        // in the ON_NOTIFY_VAST_AD_READY case, and obj stays null when no properties are sent.
        Message msg = Message.obtain();
        msg.what = ON_NOTIFY_VAST_AD_READY;

        if (isReady) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }

        if (properties != null) {
            msg.obj = properties;
        }
        mEventHandler.sendMessage(msg);
    }


    /**
     * Notifies whether an ad is ready, together with the properties sent from JS.
     *
     * @param isReady boolean parameter to notify an ad is ready to handle
     */
    protected void onNotifyAdReady(boolean isReady, String properties) {

        Message msg = Message.obtain();
        msg.what = ON_NOTIFY_AD_READY;

        if (isReady) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }

        if (properties != null) {
            msg.obj = properties;
        }
        mEventHandler.sendMessage(msg);
    }


    /**
     * Notifies whether a vast ad is ready, without properties.
     *
     * @param isReady boolean parameter to notify vast is ready and has a vast ad to handle
     */
    protected void onNotifyIsVastAdReady(boolean isReady) {

        // Sends no obj, so the listener receives null properties.
        Message msg = Message.obtain();
        msg.what = ON_NOTIFY_VAST_AD_READY;

        if (isReady) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        mEventHandler.sendMessage(msg);
    }

    /**
     * Passes the state to the page as the string 'true' or 'false'.
     */
    protected void setParentalLockState(final boolean isParentalLockActive) {

        final String javaScriptFunction = "javascript:dorlebexOnParentalLockStateChanged('" + isParentalLockActive + "');";
        invokeJSfunction(javaScriptFunction);
    }

    /**
     * Refreshes the page's lock icon at once, and again when the dialog closes or a password is
     * entered. Without an in-focus activity nothing opens.
     */
    protected void startParentalLockDialog() {

        if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
            ParentalLockDialog.startParentalDialog(mInFocusActivityContext.get(), false, 0.5f, 0.5f,
                    new ParentalLockDialog.IOnParentalDialogListener() {
                        @Override
                        public void onCloseDialog() {
                            updateLockIcon();
                        }

                        @Override
                        public void onInputPass(boolean status) {
                            updateLockIcon();
                        }
                    });
            updateLockIcon();
        }
    }


    /**
     * The dialog size is half of each value ScreenUtils reports for true and for false, and the
     * dialog opens only when there is an in-focus activity.
     */
    protected void startAboutDorlebexDialog() {
        float ratio = 0.5f;
        int[] aboutDialogSize = new int[2];
        aboutDialogSize[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * ratio);
        aboutDialogSize[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * ratio);
        if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
            new AboutDorlebexDialog(mInFocusActivityContext.get(), aboutDialogSize).openDialog();
        }
    }

    /**
     * Any failure while reading the lock state is logged and leaves the page's icon unchanged.
     */
    protected void updateLockIcon() {

        try {
            if (ParentalLockDialog.isParentalLockActive(getContext())) {
                setParentalLockState(true);
            } else {

                setParentalLockState(false);
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load parental lock image: " + e.getMessage());
        }
    }


    /**
     * Tells the page it is in the foreground. For items with a JSON array it then sends the ID,
     * the array as JSON text, the swipe flag as 'true' or 'false', the widget type and the real
     * view index. Before encoding, quotes are removed from element 1 and the result is written
     * back into the array returned by getJSONitem, so a name with quotes around one word loses
     * them.
     */
    public void requestFocusOn(boolean swipe) {
        invokeJSfunction("javascript:toonsWebApi.appForeground()");
        if (mContentItem != null && mContentItem.getJSONitem() != null) {

            JSONArray itemJsonArray = mContentItem.getJSONitem();

            try {
                //strip quotes from the item name
                String cpiName = itemJsonArray.getString(1);
                cpiName = cpiName.replace("\"", "");
                itemJsonArray.put(1, cpiName);
            } catch (Exception e) {

            }


            String encodedJsonObject = itemJsonArray.toString();

            final String javaScriptFunction = "javascript:dorlebexOnFocusOn(" + jsString(mContentItem.getId()) + "," + jsString(encodedJsonObject) + ",'" + swipe + "'," + jsString(mWidgetType) + "," + jsString(mContentItem.getRealViewIndex()) + ");";
            invokeJSfunction(javaScriptFunction);
        }
    }

    /**
     * Tells the page it is in the background; the per-item focus-off call also needs an item to be
     * set.
     */
    public void requestFocusOff() {
        invokeJSfunction("javascript:toonsWebApi.appBackground()");
        if (mContentItem != null) {
            final String javaScriptFunction = "javascript:dorlebexOnFocusOff(" + jsString(mContentItem.getId()) + ");";
            invokeJSfunction(javaScriptFunction);
        }
    }

    public void requestMaximize() {
        final String javaScriptFunction = "javascript:dorlebexOnMaximize();";
        invokeJSfunction(javaScriptFunction);
    }

    public void requestMinimize() {
        final String javaScriptFunction = "javascript:dorlebexOnMinimize();";
        invokeJSfunction(javaScriptFunction);
    }

    /**
     * Null content types are ignored; all others are sent as quoted JS strings.
     */
    public void requestWidgetOpen(String contentType) {
        if (contentType != null) {
            final String javaScriptFunction = "javascript:dorlebexOnWidgetOpen(" + jsString(contentType) + ");";
            invokeJSfunction(javaScriptFunction);
        }
    }

    public void requestWidgetClose(String contentType) {
        if (contentType != null) {
            final String javaScriptFunction = "javascript:dorlebexOnWidgetClose(" + jsString(contentType) + ");";
            invokeJSfunction(javaScriptFunction);
        }
    }


    /**
     * The count is passed as a quoted string, so 3 becomes requestAds('3').
     */
    public void requestVastAds(int adCount) {
        final String javaScriptFunction = "javascript:requestAds('" + adCount + "');";
        invokeJSfunction(javaScriptFunction);
    }

    public void startVastAd() {
        final String javaScriptFunction = "javascript:startVastAd();";
        invokeJSfunction(javaScriptFunction);
    }

    public void startAd() {
        final String javaScriptFunction = "javascript:startAd();";
        invokeJSfunction(javaScriptFunction);
    }

    /**
     * Asks the page for the advertiser ID without touching the listener, so the answer goes to
     * whichever listener the other overload stored last.
     */
    public void getAdvertiserId() {
        final String javaScriptFunction = "javascript:getAdvertiserId();";
        invokeJSfunction(javaScriptFunction);
    }

    /**
     * Stores the listener for the next onGetAdvertiserId answer, replacing any earlier one, then
     * asks the page.
     */
    public void getAdvertiserId(GetAdvertiserIdInterface getAdvertiserIdInterface) {
        mGetAdvertiserIdInterface = getAdvertiserIdInterface;
        final String javaScriptFunction = "javascript:getAdvertiserId();";
        invokeJSfunction(javaScriptFunction);
    }

    public void stopVastAd() {
        final String javaScriptFunction = "javascript:stopVastAd();";
        invokeJSfunction(javaScriptFunction);
    }

    public void stopAd() {
        final String javaScriptFunction = "javascript:stopAd();";
        invokeJSfunction(javaScriptFunction);
    }

    public void pauseVastAd() {
        final String javaScriptFunction = "javascript:pauseVastAd();";
        invokeJSfunction(javaScriptFunction);
    }

    public void resumeVastAd() {
        final String javaScriptFunction = "javascript:resumeVastAd();";
        invokeJSfunction(javaScriptFunction);
    }

    /**
     * Both arguments are quoted, so the page receives the content data as a string, not as parsed
     * JSON.
     */
    public void loadContent(final String contentId, final String contentData) {
        final String javaScriptFunction = "javascript:loadContent(" + jsString(contentId) + "," + jsString(contentData) + ");";
        invokeJSfunction(javaScriptFunction);
    }

    public void clearHtmlView() {
        mWebView.loadUrl("");
    }

    /**
     * The WebView is removed and destroyed. mWebView is set to null even if that throws, so later
     * calls that check for null do nothing.
     */
    public void destroy() {
        try {
            removeView(mWebView);
            mWebView.destroy();


        } catch (Exception e) {

        } finally {
            mWebView = null;
        }

    }

    public void setHtmlWebViewListener(IOnHtmlWebViewInterface htmlWebViewInterface) {
        this.mHtmlWebViewListener = htmlWebViewInterface;
    }

    public void setSdkInitListener(IOnInitFinishedListener sdkInitFinishedListener) {
        this.mSdkInitListener = sdkInitFinishedListener;
    }

    /**
     * The properties are embedded through toString as a JS object literal, so null becomes
     * loadBanner(null). The listener is kept for the page's answer through invokeJavaBannerLoad.
     */
    public void loadBanner(JSONObject properties, BannerLoadJSInterface bannerLoadJSInterfaceListener) {
        mBannerLoadJSInterface = bannerLoadJSInterfaceListener;
        final String javaScriptFunction = "javascript:loadBanner(" + properties + ");";
        invokeJSfunction(javaScriptFunction);
    }

    public void showBanner(BannerShowJSInterface bannerShowJSInterfaceListener) {
        mBannerShowJSInterface = bannerShowJSInterfaceListener;
        final String javaScriptFunction = "javascript:showBanner();";
        invokeJSfunction(javaScriptFunction);
    }

    public void hideBanner() {
        final String javaScriptFunction = "javascript:hideBanner();";
        invokeJSfunction(javaScriptFunction);
    }

    @JavascriptInterface
    public void invokeJavaBannerLoad(boolean isOkAction, final String errorMsg) {
        onJSBannerLoad(isOkAction, errorMsg);
    }

    /**
     * The page's load answer is forwarded to the main thread, and a failure reports onError and
     * then onNoOffers. Without a stored listener the answer is only logged.
     */
    private void onJSBannerLoad(boolean isOkAction, final String errorMsg) {
        if (mBannerLoadJSInterface == null) {
            SDKLogger.printErrorLog("JS called banner load on Java but the load listener was empty.");
            return;
        }
        Log.d("kidozbanner", "onJSBannerLoad called from JS. success = " + isOkAction);
        if (isOkAction) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerLoadJSInterface.onSuccess();
                }
            });
        } else {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerLoadJSInterface.onError(errorMsg);
                    mBannerLoadJSInterface.onNoOffers();
                }
            });
        }
    }

    @JavascriptInterface
    public void invokeJavaBannerShow(boolean isOkAction, final String errorMsg) {
        onJSBannerShow(isOkAction, errorMsg);
    }

    /**
     * Same shape as the load answer, but a failure reports only onError.
     */
    private void onJSBannerShow(boolean isOkAction, final String errorMsg) {
        if (mBannerShowJSInterface == null) {
            SDKLogger.printErrorLog("JS called banner show on Java but the load listener was empty.");
            return;
        }
        if (isOkAction) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerShowJSInterface.onSuccess();
                }
            });
        } else {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerShowJSInterface.onError(errorMsg);
                }
            });
        }
    }

    /**
     * The idea is to get response from web view about it's action.
     */
    public void invokeUrl(String url, BannerInvokeUrlInterface bannerInvokeUrlInterfaceListener) {
        // The argument runs as script text after the javascript: prefix; the page's reply comes
        // back through onInvokeUrlResponse.
        mBannerInvokeUrlInterface = bannerInvokeUrlInterfaceListener;
        final String javaScriptFunction = "javascript:" + url;
        invokeJSfunction(javaScriptFunction);
    }

    /**
     * Unlike the banner callbacks, the response is handed to the listener directly on the bridge
     * thread, not on the main thread.
     */
    @JavascriptInterface
    public void onInvokeUrlResponse(final String response) {
        if (mBannerInvokeUrlInterface != null) {
            mBannerInvokeUrlInterface.onResponse(response);
        }
    }

    /**
     * Every call into the page goes through here. The string is posted to the main thread and run
     * with evaluateJavascript, whose result is only logged; if that throws, the same string is
     * loaded as a javascript: URL instead. Under evaluateJavascript the javascript: prefix parses
     * as a statement label, so one string works for both routes. A call made after destroy() finds
     * mWebView null and is skipped.
     */
    public void invokeJSfunction(final String function) {
        try {

            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mWebView != null) {
                            mWebView.evaluateJavascript(function, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    SDKLogger.printDebugLog("DorlebexBannerPresenter invokeJSfunction (" +
                                            function + ") | evaluateJS return value = " + value);
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (mWebView != null) {
                            mWebView.loadUrl(function);
                        }
                    }
                }
            });

        } catch (Exception e) {
            SDKLogger.printDebugLog("HtmlViewWrapper | invokeJS exception: " + e.getLocalizedMessage());
        }
    }

    public boolean isShowClose() {
        return mIsShowClose;
    }


    /**
     * Runs on the calling thread, unlike the page's toggleLoadingState, which posts to the main
     * thread.
     */
    public void showLoadingProgressView() {
        if (mLoadingProgressView != null) {
            mLoadingProgressView.startLoadingAnimation();
        }
    }

    public void hideLoadingProgressView() {
        if (mLoadingProgressView != null) {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * Callback for setSdkInitListener, fired once after the first finished load.
     */
    public interface IOnInitFinishedListener {
        void onInitFinished();
    }

    /**
     * Delegates to HtmlFiveWebView; unlike destroy(), the view stays attached and mWebView is
     * kept.
     */
    public void stopAndReleaseWebView() {
        if (mWebView != null) {
            mWebView.stopAndReleaseWebView();
        }
    }

    /**
     * Resizes the spinner to the wrapper's new size. A 320 by 50 pixel banner has a smaller side
     * of 50, and 50 times 0.35 is 17.5, which is truncated to 17.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        int smallerSize = Math.min(width, height);
        int progressSize = (int) (smallerSize * LOADING_PROGRESS_DEFAULT_RATIO);

        if (mLoadingProgressView != null) {
            mLoadingProgressView.getLayoutParams().height = progressSize;
            mLoadingProgressView.getLayoutParams().width = progressSize;
            mLoadingProgressView.setCircleWidthRelativeToSize(progressSize);
        }
    }

    /**
     * When set, store forwards from the page go to this listener instead of
     * ContentExecutionHandler.
     */
    public void setViewPagerItemClickListener(ItemViewPagerAdapter.ViewPagerItemClickListener listener) {
        mViewPagerItemClickListener = listener;
    }

    /**
     * Clears the WebView's cache, disk files included, and its back history; does nothing after
     * destroy().
     */
    public void clearCache() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }

    public String getLastOverloadUrl() {
        return mLastOverloadUrl;
    }

    /**
     * Message codes dispatched by the single switch in onHandleLocalUiThreadedEvents, so each
     * value must be unique across the whole set.
     */
    protected static final int ON_VIEW_READY = 2;
    protected static final int ON_VIEW_READY_2 = 10;
    protected static final int ON_CLOSE = 3;
    protected static final int ON_LOAD_FINISHED = 0;
    protected static final int ON_LOAD_STARTED = 1;
    protected static final int ON_RECEIVED_ERROR = 4;
    protected static final int ON_NOTIFY_VAST_AD_READY = 5;
    protected static final int ON_REWARDED = 6;
    protected static final int ON_REWARDED_STARTED = 7;
    protected static final int ON_AD_STATE_CHANGE = 8;
    protected static final int ON_NOTIFY_AD_READY = 9;

    /**
     * Answer to loadBanner, delivered on the main thread; a failed load reports onError and then
     * onNoOffers.
     */
    public interface BannerLoadJSInterface {
        //JS called load on banner ad
        void onSuccess();

        void onError(String error);

        void onNoOffers();
    }

    public interface BannerShowJSInterface {
        //JS called show on banner ad
        void onSuccess();

        void onError(String error);
    }

    /**
     * Receives the page's raw reply to invokeUrl, on the bridge thread.
     */
    public interface BannerInvokeUrlInterface {
        void onResponse(String js);
    }

    /**
     * The order is significant: the page sends ordinals, 0 for AD_PLAYING and 1 for AD_STOPED, so
     * reordering or inserting values changes their meaning.
     */
    public enum AdState {
        AD_PLAYING, AD_STOPED
    }

    /**
     * Called by the page with the answer to getAdvertiserId. It runs on the bridge thread and goes
     * to the last stored listener, if there is one.
     */
    @Override
    @JavascriptInterface
    public void onGetAdvertiserId(String value) {
        if (mGetAdvertiserIdInterface != null) {
            mGetAdvertiserIdInterface.onGetAdvertiserId(value);
        }
    }

    public interface GetAdvertiserIdInterface {
        void onGetAdvertiserId(String value);
    }

    /**
     * Returns, synchronously to the page, a parameter object as text that describes publisher,
     * app, device, screen and network, plus the widget type and a cache buster. The app ID falls
     * back to the package name when none is set, and the resolution comes from
     * ScreenUtils.getScreenSize.
     */
    @JavascriptInterface
    public String getParams() {
        Context context = getContext();
        Point screenDimensions = ScreenUtils.getScreenSize(context);
        DorlebexParams.ParamBuilder builder = new DorlebexParams.ParamBuilder();
        builder.setPublisherId(DorlebexSDK.getPublisherID())
                .setAuthToken(DorlebexSDK.getAuthToken())
                .setPackageId((DorlebexSDK.getAppId() != null) ? DorlebexSDK.getAppId() : context.getPackageName())
                .setSdkVersion("4").setActualSdkVersion("8.9.9")
                .setOsVersion(Build.VERSION.SDK_INT).setOsType("android")
                .setExtensionType(ConstantDef.SDK_EXTENSION_TYPE)
                .setAppVersionCode(Utils.getAppVersionCode(context))
                .setAppVersionName(Utils.getAppVersionName(context))
                .setDeviceType(Utils.getDeviceType(context))
                .setDeviceLang(Locale.getDefault().getLanguage())
                .setDeviceHash(Utils.getSessionId(context)).setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL).setWebviewVersion(Utils.getWebViewVersion())
                .setScreenSize(ScreenUtils.getDeviceScreenSizeInInches(context))
                .setDpi(ScreenUtils.getScreenDpi(context))
                .setScreenCategory(ScreenUtils.getScreenCategory(context))
                .setWifiMode(Utils.getWifiOn(context)).setCarrierName(Utils.getCarrierName(context))
                .setNetworkType(Utils.getNetworkType(context)).setResolutionHeight(screenDimensions.y)
                .setResolutionWidth(screenDimensions.x);
        builder.setWidgetType(mWidgetType).setCacheBuster(Utils.getCacheBuster());
        return builder.build().toString();
    }

    /**
     * Both ready signals are queued to the main thread and reach the listener through
     * onHandleLocalUiThreadedEvents.
     */
    @Override
    @JavascriptInterface
    public void onViewReady() {
        mEventHandler.sendEmptyMessage(ON_VIEW_READY);
    }

    @Override
    @JavascriptInterface
    public void onViewReady2() {
        mEventHandler.sendEmptyMessage(ON_VIEW_READY_2);
    }

    /**
     * Parsing and click handling run later on the main thread, so this catch covers only the
     * posting.
     */
    @Override
    @JavascriptInterface
    public void simulateClick(String contentItem, int viewIndex) {
        try {
            invokeOnSimulateClick(contentItem, viewIndex);
        } catch (Exception e) {
            String errorMessage = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                SDKLogger.printErrorLog(errorMessage);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onSendImpressionEvent(String ItemID, String ItemName, String AdvertiserID, String viewIndex) {
        try {
            invokeOnImpressionServed(ItemID, ItemName, AdvertiserID, viewIndex);
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(errMsg)) {
                SDKLogger.printErrorLog("onSendImpressionEvent: " + errMsg);
            }
        }
    }

    /**
     * About and parental clicks from the page are posted to the main thread before any dialog is
     * built.
     */
    @Override
    @JavascriptInterface
    public void onInvokeAboutClick() {
        invokeAboutClick();
    }

    @Override
    @JavascriptInterface
    public void onInvokeParentalClick() {
        invokeParentalClick();
    }

    /**
     * Close goes through the message queue, so the interstitial close event and the cache clearing
     * run on the main thread.
     */
    @Override
    @JavascriptInterface
    public void onInvokeCloseClick() {
        mEventHandler.sendEmptyMessage(ON_CLOSE);
    }

    /**
     * Posted with zero delay to the main thread; the listener call is skipped when no listener is
     * set.
     */
    @Override
    @JavascriptInterface
    public void toggleWidgetState(boolean state) {

        mEventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            if(mHtmlWebViewListener!=null){
                    mHtmlWebViewListener.toggleWidgetState(state);

                }
            }
        }, 0);
    }
    @Override
    @JavascriptInterface
    public void onInvokeMaximize() {
        invokeMaximizedClick();
    }

    /**
     * The properties JSON is parsed later on the main thread and bad JSON is dropped there, so
     * this catch covers only the posting.
     */
    @Override
    @JavascriptInterface
    public void onInitWebViewWithProperties(String webViewProperties) {
        try {
            invokeInitiateWebViewProperties(webViewProperties);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                SDKLogger.printErrorLog("onInitWebViewWithProperties error: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onSendConversionEvent(String ItemID, String ItemName, String AdID, String viewIndex, String rewardKey, String rewardValue) {


        try {
            onInvokeConversionServed(ItemID, ItemName, AdID, viewIndex, rewardKey, rewardValue);
        } catch (Exception e) {
            Log.d(TAG, "HtmlViewWrapper | onSendConversionEvent | error: " + e.getLocalizedMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void onStoreLocalParameter(String key, String value, String storageLifeType) {

        try {
            onRequestStoreLocalParam(key, value, storageLifeType);
        } catch (Exception e) {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void getLocalParameter(String function, String key) {
        try {
            onGetLocalParam(function, key);
        } catch (Exception e) {
            Log.d(TAG, "HtmlViewWrapper | getLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * The done signal reaches onDonePlayBack through a Runnable on the main thread.
     */
    @Override
    @JavascriptInterface
    public void onDone() {
        try {
            onGetDonePlayback();
        } catch (Exception e) {
            Log.d(TAG, "HtmlViewWrapper | onDone | error: " + e.getLocalizedMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void getParentalLockStatus(String function) {
        try {
            onGetParentalLockState(function);
        } catch (Exception e) {
            Log.d(TAG, "HtmlViewWrapper | getParentalLockStatus | error: " + e.getLocalizedMessage());
        }
    }


    /**
     * Dropped while clicks are blocked, just like in-page navigations.
     */
    @Override
    @JavascriptInterface
    public void forwardToGooglePlay(String AdvertiserID, String ItemID, String ExternalItemID, String WidgetType, String StyleID, String ItemIndex) {
        if (blockClick) {
            return;
        }
        onForwardToGooglePlay(AdvertiserID, ItemID, ExternalItemID, WidgetType, StyleID, ItemIndex);
    }

    @Override
    @JavascriptInterface
    public void sendEvent(String type, String category, String action, String label, String jsonData) {
        onInvokeSendEvent(type, category, action, label, jsonData);
    }

    /**
     * Boolean.parseBoolean accepts true in any letter case; anything else, null included, turns
     * loading off.
     */
    @Override
    @JavascriptInterface
    public void toggleLoadingState(String isLoading) {

        try {
            onToggleLoadingState(Boolean.parseBoolean(isLoading));
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to parse isLoading parameter: " + e.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void notifyIsVastAdReady(boolean isReady, String properties) {
        onNotifyIsVastAdReady(isReady, properties);
    }

    @Override
    @JavascriptInterface
    public void notifyIsAdReady(boolean isReady, String properties) {
        onNotifyAdReady(isReady, properties);
    }

    @Override
    @JavascriptInterface
    public void notifyIsVastAdReady(boolean isReady) {
        onNotifyIsVastAdReady(isReady);
    }

    /**
     * Reward signals are queued as messages, so the listener hears them on the main thread in the
     * order they were sent.
     */
    @Override
    @JavascriptInterface
    public void onRewarded() {
        Message message = Message.obtain();
        message.what = ON_REWARDED;
        mEventHandler.sendMessage(message);
    }

    @Override
    @JavascriptInterface
    public void onRewardedVideoStarted() {
        Message message = Message.obtain();
        message.what = ON_REWARDED_STARTED;
        mEventHandler.sendMessage(message);
    }

    /**
     * The raw int is queued in arg1; the mapping to AdState and the out-of-range case are handled
     * in onHandleLocalUiThreadedEvents.
     */
    @Override
    @JavascriptInterface
    public void onAdStateChanged(int state) {
        Message message = Message.obtain();
        message.what = ON_AD_STATE_CHANGE;
        message.arg1 = state;
        mEventHandler.sendMessage(message);
    }

    @Override
    @JavascriptInterface
    public void setDeviceOrientation(int orientation) {
        invokeSetDeviceOrientation(orientation);
    }

    /**
     * Stays in effect until the page clears it or the next loadHtml resets it.
     */
    @Override
    @JavascriptInterface
    public void setBlockClick(boolean blockClick) {
        this.blockClick = blockClick;
    }

    @Override
    @JavascriptInterface
    public void sendURLEvent(String url) {
        // Without an in-focus activity the view's own context sends it.
        Context context = mInFocusActivityContext != null && mInFocusActivityContext.get() != null ? mInFocusActivityContext.get() : getContext();
        // Runs on the bridge thread; the URL goes to SdkAPIManager's callGetURL with no callback.
        SdkAPIManager.getSdkApiInstance(context).callGetURL(context, url, null);
    }

    /**
     * Opens the URL as video/mp4 with an ACTION_VIEW intent from the in-focus activity; without
     * one nothing happens.
     */
    @Override
    @JavascriptInterface
    public void playVideo(final String videoUrl) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInFocusActivityContext != null && mInFocusActivityContext.get() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
                    mInFocusActivityContext.get().startActivity(intent);
                }
            }
        });
    }

    /**
     * Sizes are taken as dp and converted to pixels for the wrapper's layout params. A zero width
     * or height is reported to the listener as an error and leaves the size unchanged. The wrapper
     * must already have layout params, that is, be attached to a parent.
     */
    @JavascriptInterface
    public void resize(final float width, final float height) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                SDKLogger.printDebugLog(TAG, "resize: w= " + width + ", h= " + height);
                if (width == 0 || height == 0) {
                    if (mHtmlWebViewListener != null) {
                        mHtmlWebViewListener.onErrorReceived();
                    }
                    SDKLogger.printErrorLog(TAG, "JS called resize with width = " + width +  ", height = " + height);
                    return;
                }
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = (int) ScreenUtils.convertDpToPixel(width);
                layoutParams.height = (int) ScreenUtils.convertDpToPixel(height);
                setLayoutParams(layoutParams);
                postInvalidate(); /* invalidate view so that it gets redrawn */
            }
        });
    }

    /**
     * Must be set before a page finishes loading for onPageFinished to ask the page for its size.
     */
    public void setAllowJSResize(boolean allowJSResize) {
        mAllowJSResize = allowJSResize;
    }
}
