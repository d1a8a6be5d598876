/*
 * Runs one interstitial or rewarded-video ad through the CLOSED, LOADING, LOADED and SHOWING
 * states. load() asks ContentLogicLoader for a waterfall of content items. onDataReady resolves
 * the first item's URL and hands it to prepareWebViewWithLink, which loads it into an
 * HtmlViewWrapper. The page's ready callbacks then set LOADED and post READY, or fall through to
 * the next item or a failure. show() starts DorlebexAdActivity. Results go out on EventBus, tagged
 * with the placement's unique id. Failures feed an exponential-backoff throttle that refuses
 * repeat loads and replays the last error. An Open Measurement session wraps each page, and a
 * timer guard delays the next HTML load after a session finishes.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.UniquePlacement.UniqueInterstitialListener;
import com.dorlebex.sdk.api.general.UniquePlacement.UniquePlacementHelper;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.omid.OMServiceImpl;
import com.dorlebex.sdk.omid.OMSessionAdapter;
import com.dorlebex.sdk.omid.TimerGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class IntrstWrapper {

    /**
     * Used only to derive the 500 ms delay (5000 / 10) before a throttled request's error is
     * re-posted.
     */
    protected static final int REQUEST_FILTER_TIMEOUT = 5000;
    protected static IntrstWrapper mInstance = null;
    protected Activity mActivity;
    protected ContentData mContentData;
    protected boolean mIsInitializationFinished = false;
    /**
     * Waterfall items from the last data-ready callback; the list is replaced, not appended to, on
     * each delivery.
     */
    private ArrayList<ContentItem> mContentList = new ArrayList<>();
    /**
     * Position in mContentList of the item being loaded. load and onDataReady reset it to 0, and
     * loadNextInterstitial advances it.
     */
    private int mCurrentIndex;
    private VIEW_STATE mViewState;
    protected HtmlViewWrapper webView;
    private OMSessionAdapter omSessionAdapter;
    /**
     * Locked for 1000 ms by safeFinishOMSession; prepareWebViewWithLink posts its HTML load
     * through it, so a new page waits for that window to pass.
     */
    private TimerGuard omSessionTimerGuard = new TimerGuard();
    protected boolean mIsLoaded = false;
    /**
     * Stops show from launching the activity a second time while still LOADED; load and onAdClose
     * clear it.
     */
    protected boolean mIsShowRequested = false;
    protected boolean mIsLoadRequested = false;
    protected long mLoadRequestTM = 0;
    protected InnerHelperInterface mInnerHelperInterface;
    protected DorlebexInterstitial.AD_TYPE mAdRequestType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
    protected ContentLogicLoader mContentLogicLoader;
    protected String mStyleId;
    protected JSONObject mProperties;
    protected JSONObject mAdProperties;
    protected boolean mIsLoadRequestedWhileNotReady;
    protected Lock raceConditionLock = new ReentrantLock();
    /**
     * Taken with tryLock in openView only.
     */
    protected Lock mLaunchLock;
    private UniquePlacementHelper mUniquePlacementHelper;
    /**
     * When true, the open, close, ready and failure events are not posted, and a successful load
     * calls show directly.
     */
    private boolean mIsLocal = false;

    //throttle mechanism
    private int mMaxTimeToBlock = 30;
    /**
     * Throttle bookkeeping: the time of the last failure in epoch seconds, the count of failures
     * in a row, and the kind of the last one.
     */
    private long lastTryRequestTimeStamp = 0;
    private long requestTryNum = 0;
    private LastError error;

    /**
     * Whole seconds since the epoch, matching the backoff window, which is also in seconds.
     */
    private long getTimeStamp() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    private enum LastError {
        LOAD_FAILED,
        NO_OFFERS
    }

    /**
     * Replays the last error asynchronously, 500 ms later, on the looper of the calling thread
     * (no-arg Handler). A null error is reported as LOAD_FAILED.
     */
    private void sendErrorResponse(final LastError error) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (error != null) {
                    switch (error) {
                        case NO_OFFERS:
                            sendEventToEventBus(EventMessage.MessageType.NO_OFFERS);
                            SDKLogger.printWarningLog("blocking waterfall NO_OFFERS try = " + requestTryNum);
                            break;
                        case LOAD_FAILED:
                            sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                            SDKLogger.printWarningLog("blocking waterfall LOAD_FAILED try = " + requestTryNum);
                            break;
                        default:
                            sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                            SDKLogger.printWarningLog("blocking waterfall LOAD_FAILED try = " + requestTryNum);
                            break;
                    }
                } else {
                    sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
                    SDKLogger.printWarningLog("blocking waterfall LOAD_FAILED try = " + requestTryNum);
                }

            }
        }, REQUEST_FILTER_TIMEOUT / 10);
    }

    /**
     * Check whether the request has to be blocked by the exponential backoff throttle.
     * When blocked, the last error is reported again.
     */
    private synchronized boolean canBlockCall() {
        // A blocked call is not silent: it re-posts the stored error, so the caller still receives
        // a NO_OFFERS or LOAD_FAILED event.
        boolean ret = false;
        // Re-read from stored config on every call, so a server change takes effect on the next
        // load.
        mMaxTimeToBlock = getMaxThrottleTime();
        // A maximum of zero or less turns throttling off entirely.
        if (mMaxTimeToBlock > 0) {
            try {
                // With no failure recorded since the last success, the call passes.
                if (requestTryNum == 0 || lastTryRequestTimeStamp == 0) {
                    ret = false;
                    SDKLogger.printWarningLog("not blocking waterfall");
                } else {
                    // The window doubles with each failure and is capped by the maximum. Example:
                    // 3 failures give 8 s; 6 failures give 64 s, cut to 30 s with the default cap.
                    long exponentialBackoffSeconds = (long) Math.pow(2, requestTryNum);
                    if (exponentialBackoffSeconds > mMaxTimeToBlock) {
                        exponentialBackoffSeconds = mMaxTimeToBlock;
                    }

                    // Example: a 4 s gap against an 8 s window blocks the call, and a 9 s gap lets
                    // it through.
                    long elapsedSeconds = getTimeStamp() - lastTryRequestTimeStamp;
                    if (elapsedSeconds < exponentialBackoffSeconds) {
                        ret = true;
                        sendErrorResponse(error);
                    } else {
                        ret = false;
                    }
                }

            } catch (Exception ex) {
                // Any exception resets the counters and lets the request proceed, rather than
                // blocking it.
                ret = false;
                requestTryNum = 0;
                lastTryRequestTimeStamp = 0;
                SDKLogger.printWarningLog(ex.toString());
            }

        }
        return ret;
    }

    /**
     * Each failure lengthens the next backoff window and restarts its clock from now.
     */
    private synchronized void setNegativeResponse(LastError error) {
        requestTryNum++;
        lastTryRequestTimeStamp = getTimeStamp();
        this.error = error;
    }

    /**
     * A successful load clears the throttle, so the next failure starts again at a 2 s window.
     */
    private synchronized void setPositiveResponse() {
        requestTryNum = 0;
        lastTryRequestTimeStamp = 0;
    }

    /**
     * Counts the failure for the throttle, reports it, and returns to CLOSED so that load, which
     * ignores calls while LOADING, can be called again.
     */
    private void onLoadFailed() {
        setNegativeResponse(LastError.LOAD_FAILED);
        sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
        setStateClosed();
    }

    /**
     * Falls back to 30 seconds when there is no activity or no stored app properties.
     */
    private int getMaxThrottleTime() {
        if (mActivity != null) {
            PropertiesObj appProperties = ServerConfigStorage.getInstance().loadAppProperties();
            if (appProperties != null) {
                return appProperties.getMaxThrottleTime();
            }
        }
        // default value
        return 30;
    }

    /**
     * Lifecycle of the single ad this wrapper holds; load, show and the callbacks test and move
     * it.
     */
    public enum VIEW_STATE {
        CLOSED,
        LOADING,
        LOADED,
        SHOWING,
    }

    public InnerHelperInterface getHelperInterface() {
        return mInnerHelperInterface;
    }

    /**
     * Hooks that openView calls before starting the ad activity, and that the placement close path
     * calls after the ad is dismissed.
     */
    public interface InnerHelperInterface {
        void onAdOpen();

        void onAdClose();
    }

    /**
     * Starts CLOSED. Properties are read now only if the SDK is already initialised; otherwise
     * onHandleEvent reads them when INIT_SDK arrives.
     */
    public IntrstWrapper(Activity activity) {
        setStateClosed();
        mActivity = activity;
        mUniquePlacementHelper = new UniquePlacementHelper();
        // On close through the unique placement, the OM session ends and the state returns to
        // CLOSED before the helper is notified.
        mUniquePlacementHelper.setInternalInterstitialListener(new UniqueInterstitialListener() {
            @Override
            public void onInterstitialClose() {
                safeFinishOMSession();
                setStateClosed();
                if (mInnerHelperInterface != null) {
                    mInnerHelperInterface.onAdClose();
                }
                // The web view is detached from its current parent first, because a view can have
                // only one parent and addContentView would otherwise fail.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                // Zero-by-zero layout params keep the reused web view attached to the host
                // activity without taking any visible space.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                mActivity.addContentView(webView, params);
            }
        });

        // Registering the same subscriber twice with EventBus throws, so registration is guarded.
        // BaseInterstitial unregisters the wrapper when its Activity is destroyed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mLaunchLock = new ReentrantLock();
        // If the SDK is not ready yet, mProperties and mStyleId stay unset until the INIT_SDK
        // event.
        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();
        }

        // Default hooks: they post OPENED and CLOSED unless the request is local. On close they
        // also clear the loaded flags and the widget-scoped storage for the current ad type.
        mInnerHelperInterface = new InnerHelperInterface() {
            @Override
            public void onAdOpen() {
                if (!mIsLocal) {
                    sendEventToEventBus(EventMessage.MessageType.OPENED);
                }
            }

            @Override
            public void onAdClose() {
                if (!mIsLocal) {
                    sendEventToEventBus(EventMessage.MessageType.CLOSED);
                }

                mIsShowRequested = false;
                mIsLoaded = false;

                //delete widget cookie
                if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                    SdkCookieManager.resetStorage(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), StorageLife.WIDGET);
                } else {
                    SdkCookieManager.resetStorage(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), StorageLife.WIDGET);
                }
            }
        };

        // Receives the waterfall result that load requests. Each callback either starts loading a
        // page or ends in a failure state.
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData data) {
                mContentData = data;
                // A fresh copy, so later index arithmetic works on this delivery only.
                mContentList = new ArrayList<>();
                mContentList.addAll(mContentData.getContentDataItems());

                if (mContentList.size() > 0) {
                    mCurrentIndex = 0;
                    ContentItem ci = mContentList.get(mCurrentIndex);
                    // The URL is chosen in this order: the item's own link, then the default for
                    // its HTML type, then the app-wide interstitial link.
                    String finalLink = getUrlFromContent(ci);
                    PropertiesObj appProperties = ServerConfigStorage.getInstance().loadAppProperties();
                    if (finalLink == null && appProperties != null) {
                        finalLink = appProperties.getInterstitialHtmlLink();
                    }

                    if (finalLink != null) {
                        // A false return means the web view never finished initialising, which is
                        // treated as a load failure.
                        if (!prepareWebViewWithLink(finalLink)) {
                            onLoadFailed();
                        }
                    }
                }
            }

            @Override
            public void onLoadContentFailed() {
                onLoadFailed();
            }

            @Override
            public void onNoContentOffers() {
                // No offers also counts as a failure for the backoff, but it is reported as
                // NO_OFFERS.
                setNegativeResponse(LastError.NO_OFFERS);
                sendEventToEventBus(EventMessage.MessageType.NO_OFFERS);
                setStateClosed();
            }
        });
    }

    /**
     * Reads the interstitial's stored properties. Without them, the failure counts toward the
     * throttle and LOAD_FAILED is posted.
     */
    private void validateLayoutAndAssets() {
        JSONObject props = ServerConfigStorage.getInstance().loadProperties(DorlebexInterstitial.TAG);
        mProperties = props;
        // Verify for the mProperties object
        if (props != null) {
            // optString gives an empty string when the key is absent, so mStyleId is non-null once
            // properties exist.
            mStyleId = mProperties.optString("style_id");
        } else {
            setNegativeResponse(LastError.LOAD_FAILED);
            sendEventToEventBus(EventMessage.MessageType.LOAD_FAILED);
        }
    }

    /**
     * Protected, so subclasses can supply a different view; the constructor and load path only go
     * through this method.
     */
    protected void generateHtmlView() {
        webView = HtmlManager.initIntrstDefaultHtmlView(mActivity, mAdRequestType);
    }

    /**
     * Creates the web view and attaches its listener only when none exists or it never
     * initialised; later calls reuse both. Returns the view's initialised flag.
     */
    private synchronized boolean prepareWebViewWithLink(final String url) {

        if (webView == null || !webView.webViewInitialized) {
            generateHtmlView();
            webView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {

                @Override
                public void onHtmlFinishedLoading() {
                    // The OM session starts once the page has finished loading; a second start
                    // without a finish is ignored inside safeStartOMSession.
                    safeStartOMSession();
                    super.onHtmlFinishedLoading();
                }

                @Override
                public void onViewReady() {
                    super.onViewReady();
                    // Pushes the current item and the data's key map into the page as JSON
                    // strings; the size check skips this if the index is past the list.
                    if (mContentList.size() > mCurrentIndex) {
                        ContentItem ci = mContentList.get(mCurrentIndex);
                        HashMap<String, Integer> map = mContentData.getmKeysMap();
                        String itemValues = ci.getJSONitem().toString();
                        String keysMap = new JSONObject(map).toString();
                        webView.loadContent(keysMap, itemValues);
                    }
                    mIsInitializationFinished = true;
                }

                @Override
                public void onClose() {
                    // Ends measurement before closing. The close event is posted directly, so it
                    // carries no placement id.
                    safeFinishOMSession();
                    super.onClose();

                    WidgetEventMessage event = null;
                    if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                        event = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                    } else {
                        event = new WidgetEventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                    }
                    setStateClosed();
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onRewarded() {
                    super.onRewarded();
                    sendEventToEventBus(EventMessage.MessageType.REWARDED);
                }

                @Override
                public void onRewardedVideoStarted() {
                    super.onRewardedVideoStarted();
                    sendEventToEventBus(EventMessage.MessageType.REWARDED_VIDEO_STARTED);
                }

                @Override
                public void onNotifyAdReady(boolean isSuccess, JSONObject properties) {
                    super.onNotifyAdReady(isSuccess, properties);
                    mAdProperties = properties;
                    mIsLoadRequested = false;
                    if (isSuccess) {
                        mIsLoaded = true;
                        setStateLoaded();
                if (!mIsLocal) {
                    setPositiveResponse();
                    sendEventToEventBus(EventMessage.MessageType.READY);
                } else {
                    show();
                }
                    } else {
                        mIsLoaded = false;
                if (!mIsLocal) {
                    onLoadFailed();
                }
            }
            // The widget type is applied again after each ready notification, for the current ad
            // type.
            if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
            } else {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }

                @Override
                public void onNotifyVastReady(boolean isSuccess, JSONObject properties) {
                    super.onNotifyVastReady(isSuccess, properties);
                    mAdProperties = properties;
                    mIsLoadRequested = false;
                    if (isSuccess) {
                        setStateLoaded();
                if (!mIsLocal) {
                    setPositiveResponse();
                    sendEventToEventBus(EventMessage.MessageType.READY);
                } else {
                    show();
                }
                    } else {
                        // The finished session is cleared so the next item's page can start a new
                        // one. This also arms the 1000 ms guard that delays that page's load.
                        safeFinishOMSession();
                // Example: with 3 items at index 0, the next item is tried; at index 2 the failure
                // is reported.
                if (hasAnotherInterstitial()) {
                    loadNextInterstitial();
                } else {
                    mIsLoaded = false;
                    if (!mIsLocal) {
                        onLoadFailed();
                    }
                }
            }
            if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
            } else {
                webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
                    }
                }
            });
        }

        // Set on every call, because load may change mAdRequestType between requests.
        if (mAdRequestType != null && mAdRequestType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO) {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue());
        } else {
            webView.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
        }

        if (webView.webViewInitialized) {
            // A session left open from an earlier page is closed here, so the new page gets its
            // own.
            if (omSessionAdapter != null) {
                SDKLogger.printErrorLog(
                        "DorlebexInterstitial",
                        "OMSDK implementation: safeFinishOMSession is not called before a call to prepareWebViewWithLink, ");
                safeFinishOMSession();
            }
            SDKLogger.printDebugLog("omSessionTimerGuard.postWhenReleased");
            // The load runs at once if the guard is free, or after the 1000 ms window that a
            // recent session finish started.
            omSessionTimerGuard.postWhenReleased(new Runnable() {
                @Override
                public void run() {
                    // webView is checked again when the deferred task runs rather than when it was
                    // posted.
                    if (webView != null) {
                        SDKLogger.printDebugLog("omSessionTimerGuard.complete: webView.loadHtml(url)");
                        webView.loadHtml(url);
                    } else {
                        SDKLogger.printErrorLog("omSessionTimerGuard.complete: webView == null, skipping");
                    }
                }
            });
        }
        return webView.webViewInitialized;
    }

    /**
     * Every event from this helper carries the placement's unique id, so subscribers can tell
     * concurrent placements apart.
     */
    private void sendEventToEventBus(EventMessage.MessageType messageType) {
        EventMessage event = new EventMessage(messageType);
        event.setAdditionalParam(getPlacementHelper().getUniqueId());
        EventBus.getDefault().post(event);
    }

    /**
     * Callers check hasAnotherInterstitial first, so the incremented index stays inside the list.
     * A null URL leaves the load pending without an event.
     */
    private void loadNextInterstitial() {
        mCurrentIndex++;
        ContentItem item = mContentList.get(mCurrentIndex);
        String finalLink = getUrlFromContent(item);

        PropertiesObj appProperties = ServerConfigStorage.getInstance().loadAppProperties();
        if (finalLink == null && appProperties != null) {
            finalLink = appProperties.getInterstitialHtmlLink();
        }

        if (finalLink != null) {
            if (!prepareWebViewWithLink(finalLink)) {
                onLoadFailed();
            }
        }
    }

    /**
     * True while the current item is not the last one. Example: size 3, index 1 gives 1 < 2, true;
     * index 2 gives false.
     */
    private boolean hasAnotherInterstitial() {
        return mCurrentIndex < mContentList.size() - 1;
    }

    public void setAdType(DorlebexInterstitial.AD_TYPE type) {
        mAdRequestType = type;
    }

    public DorlebexInterstitial.AD_TYPE getAdType() {
        return mAdRequestType;
    }

    /**
     * Load the interstitial.
     * Does nothing if an ad is already showing, loading or loaded, or if the request is throttled.
     */
    public synchronized void load(DorlebexInterstitial.AD_TYPE type) {

        //check state if its not showing
        if (isStateShowing()) {
            // Only a CLOSED wrapper starts a request; a request in SHOWING, LOADING or LOADED
            // returns without any event.
            return;
        }

        //check state if its not loading
        if (isStateLoading()) {
            return;
        }

        //check state if its not loaded already
        if (isStateLoaded()) {
            return;
        }

        // The throttle is checked after the state checks, so only real new requests are refused
        // and get the replayed error.
        if (canBlockCall()) {
            return;
        }

        // Cleared so the next LOADED state can be shown once.
        mIsShowRequested = false;

        // Set ad request type (interstitial | rewarded video)
        mAdRequestType = type;

        // Load data from server
        if (mAdRequestType == DorlebexInterstitial.AD_TYPE.INTERSTITIAL) {
            // for normal interstitial we'll pass zero
            mContentLogicLoader.loadWaterfall(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), mStyleId, "0");
        } else {
            // for rewarded video we'll pass one
            mContentLogicLoader.loadWaterfall(mActivity, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue(), mStyleId, "1");
        }
        // LOADING makes later load calls return early until a callback sets LOADED or CLOSED.
        mCurrentIndex = 0;
        setStateLoading();
    }

    /**
     * Check whether the interstitial was already loaded
     *
     * @return if true the interstitial is loaded.
     */
    private boolean isStateLoaded() {
        // Each state query also writes a warning log line with its result.
        if (mViewState == VIEW_STATE.LOADED) {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoaded = true");
            return true;
        } else {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoaded = false");
            return false;
        }
    }

    /**
     * Check whether the interstitial is loading
     *
     * @return if true the interstitial is loading
     */
    private boolean isStateLoading() {
        if (mViewState == VIEW_STATE.LOADING) {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoading = true");
            return true;
        } else {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateLoading = false");
            return false;
        }
    }

    /**
     * Check whether the interstitial is showing
     *
     * @return if true the interstitial is showing
     */
    private boolean isStateShowing() {
        if (mViewState == VIEW_STATE.SHOWING) {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateShowing = true");
            return true;
        } else {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateShowing = false");
            return false;
        }
    }

    /**
     * Check whether the interstitial is closed
     *
     * @return if true the interstitial is closed
     */
    private boolean isStateClosed() {
        if (mViewState == VIEW_STATE.CLOSED) {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateClosed = true");
            return true;
        } else {
            SDKLogger.printWarningLog("DorlebexInterstitial", "isStateClosed = false");
            return false;
        }
    }

    /**
     * set State Closed
     */
    private void setStateClosed() {
        SDKLogger.printWarningLog("DorlebexInterstitial", "setStateClosed");
        mViewState = VIEW_STATE.CLOSED;
    }

    /**
     * set State Showing
     */
    private void setStateShowing() {
        SDKLogger.printWarningLog("DorlebexInterstitial", "setStateShowing");
        mViewState = VIEW_STATE.SHOWING;
    }

    /**
     * set State Loaded
     */
    private void setStateLoaded() {
        SDKLogger.printWarningLog("DorlebexInterstitial", "setStateLoaded");
        mViewState = VIEW_STATE.LOADED;
    }

    /**
     * set State Loading
     */
    private void setStateLoading() {
        SDKLogger.printWarningLog("DorlebexInterstitial", "setStateLoading");
        mViewState = VIEW_STATE.LOADING;
    }

    /**
     * Show the interstitial
     */
    public synchronized void show() {
        // Showing works only from LOADED, and only once per load, because mIsShowRequested stays
        // true until the ad closes or load runs again.
        if (isStateLoaded()) {
            if (!mIsShowRequested) {
                mIsShowRequested = true;
                openView();
            }
        } else {
            SDKLogger.printWarningLog("DorlebexInterstitial", "Interstitial Ad is not loaded! Please call loadAd() first.");
        }
    }


    /**
     * Check whether the interstitial was already loaded
     *
     * @return if true the interstitial is loaded.
     */
    public boolean isInterstitialLoaded() {
        return isStateLoaded();
    }

    /**
     * Open an Activity
     */
    protected synchronized void openView() {
        // tryLock makes a concurrent launch attempt skip instead of wait, so at most one
        // DorlebexAdActivity start is in progress.
        if (mLaunchLock.tryLock()) {
            try {
                // The extras pass the style, the placement id and the ad type to the ad activity.
                Intent actIntent = new Intent(mActivity, DorlebexAdActivity.class);
                actIntent.putExtra("styleId", mStyleId);
                actIntent.putExtra("unique_placement_id_key", mUniquePlacementHelper.getUniqueId());
                actIntent.putExtra("ad_type_key", mAdRequestType);

                // The back lock flag is only passed when ad properties are available
                if (mAdProperties != null) {
                    // Back navigation is disabled only when the ad's properties say so; the
                    // default is false.
                    boolean disableBack = mAdProperties.optBoolean("interstitial_lock", false);
                    actIntent.putExtra("disableBack", disableBack);
                }

                // New task, single top, reorder to front
                actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // OPENED is posted before the start, so it is posted even if startActivity then
                // throws.
                if (mInnerHelperInterface != null) {
                    mInnerHelperInterface.onAdOpen();
                }
                mActivity.startActivity(actIntent);
                // SHOWING is set only after a successful start; any exception returns the state to
                // CLOSED.
                setStateShowing();
            } catch (Exception ex) {
                setStateClosed();
            } finally {
                // The lock is released on every path, so a later show can launch again.
                mLaunchLock.unlock();
            }
        }
    }

    /**
     * Event Bus Interface
     */
    @Subscribe
    public void onHandleEvent(EventMessage event) {
        // SDK initialisation reloads the properties and style id that the constructor could not
        // read earlier.
        if (event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    /**
     * get the interstitial URL: the item's own link, else the default link for its HTML type
     */
    private String getUrlFromContent(ContentItem item) {
        // Any exception, including a switch on a null HTML type, yields null, so the callers fall
        // back to the app-wide link.
        String result = null;
        try {
            PropertiesObj appProperties = ServerConfigStorage.getInstance().loadAppProperties();
            String itemUrl = item.getHTMLUrl();

            if (itemUrl != null) {
                result = itemUrl;
            } else if (appProperties != null) {
                // HTML types not listed here leave the result null.
                switch (item.getHtmlType()) {
                    case VAST:
                        result = appProperties.getInterstitialDefaultLinkForType("vast");
                        break;
                    case MRAID:
                        result = appProperties.getInterstitialDefaultLinkForType("mraid");
                        break;
                    case JAVASCRIPT:
                        result = appProperties.getInterstitialDefaultLinkForType("javascript");
                        break;
                    case DOUBLE_CLICK:
                        result = appProperties.getInterstitialDefaultLinkForType("double_click");
                        break;
                    case SUPER_AWESOME:
                        result = appProperties.getInterstitialDefaultLinkForType("super_awesome");
                        break;

                }
            }

        } catch (Exception e) {
            result = null;
        }


        return result;
    }

    /**
     * Must be set before load to affect how the ready and failure callbacks behave.
     */
    public void setIsLocalRequest(boolean isLocal) {
        this.mIsLocal = isLocal;
    }

    public boolean getIsLocal() {
        return mIsLocal;
    }

    public UniquePlacementHelper getPlacementHelper() {
        return mUniquePlacementHelper;
    }


    /**
     * Only one session at a time. createSession may return null, and then nothing is started, so a
     * later start can try again.
     */
    private void safeStartOMSession() {
        if (omSessionAdapter != null) {
            SDKLogger.printErrorLog(
                    "DorlebexInterstitial",
                    "OMSDK implementation: safeStartOMSession() called twice without safeFinishOMSession(), ignoring the call");
            return;
        }
        omSessionAdapter = OMServiceImpl.instance.createSession(webView.mWebView);
        if (omSessionAdapter != null) {
            omSessionAdapter.start();
        }
    }

    /**
     * After finishing, the guard holds new HTML loads for 1000 ms. The adapter is cleared so the
     * next page can start its own session.
     */
    private void safeFinishOMSession() {
        if (omSessionAdapter != null) {
            omSessionAdapter.finish();
            omSessionTimerGuard.lock(1000L);
            omSessionAdapter = null;
        }
    }
}
