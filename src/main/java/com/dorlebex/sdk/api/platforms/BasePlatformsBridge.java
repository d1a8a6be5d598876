/*
 * Turns int-coded requests from a host layer into calls on Dorlebex panels, interstitial and
 * rewarded ads and banners, and passes each SDK event back through abstract hooks that a subclass
 * implements. The constructor needs an Activity: it keeps it, builds a full-screen FrameLayout
 * overlay and registers the SDK init listener. The panel and the container-based banner are
 * attached lazily to that overlay, which addContainerIfNeeded adds to the activity content once. A
 * second banner path hosts the same banner view in a popup window instead. Most view work is
 * posted to the activity's UI thread, so views and ad objects are created and changed there, while
 * the getters read them on the caller's thread.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * Base for bridges that take int-coded requests and drive Dorlebex panels, interstitials, rewarded
 * ads and banners. Subclasses receive every event through the abstract onClbk hooks. View work is
 * posted to the activity's UI thread.
 */
@SuppressWarnings({"unused","UnusedDeclaration"})
public abstract class BasePlatformsBridge {

    private static final String TAG = "BasePlatformsBridge";

    // Set inside the UI-thread runnable of addContainerIfNeeded and read only there, so the
    // overlay is added to the activity content at most once.
    private boolean isContainerAdded = false;

    // Full-screen overlay that holds the panel and the banner of the container path; it stays null
    // when the constructor gets a context that is not an Activity.
    private FrameLayout mContainer;
    protected Activity mActivity;

    protected static final String DORLEBEX_ERROR_ACTIVITY_REQUIRED = "Dorlebex requires an Activity context in order to function properly.";

    // <editor-fold desc="Flexi View Position">

    public static final int FLEXI_VIEW_POSITION_TOP_START = 0;
    // Like TOP_START above, these codes follow a 3x3 grid read row by row: value = row * 3 +
    // column, with rows top, mid, bottom and columns start, center, end; for example MID_END is 1
    // * 3 + 2 = 5.
    public static final int FLEXI_VIEW_POSITION_TOP_CENTER = 1;
    public static final int FLEXI_VIEW_POSITION_TOP_END = 2;
    public static final int FLEXI_VIEW_POSITION_MID_START = 3;
    public static final int FLEXI_VIEW_POSITION_MID_CENTER = 4;
    public static final int FLEXI_VIEW_POSITION_MID_END = 5;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_START = 6;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_CENTER = 7;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_END = 8;

    // </editor-fold>

    // <editor-fold desc="Handle Position">

    public static final int HANDLE_POSITION_START = 0;
    // addPanelToView maps these codes to HANDLE_POSITION; any other int leaves the handle at
    // START.
    public static final int HANDLE_POSITION_CENTER = 1;
    public static final int HANDLE_POSITION_END = 2;
    public static final int HANDLE_POSITION_NONE = 3;

    // </editor-fold>

    // <editor-fold desc="Panel Type">

    public static final int PANEL_TYPE_BOTTOM = 0;
    // addPanelToView maps these codes to PANEL_TYPE; any other int falls back to BOTTOM.
    public static final int PANEL_TYPE_TOP = 1;
    public static final int PANEL_TYPE_LEFT = 2;
    public static final int PANEL_TYPE_RIGHT = 3;

    // </editor-fold>

    // <editor-fold desc="Interstitial">

    private DorlebexInterstitial mInterstitialAd;
    // Rewarded ads get their own instance, separate from the interstitial one, so each keeps its
    // own listener and loaded state and both can be loaded at the same time.
    private DorlebexInterstitial mRewardedAd;
    // Set only by defineAdType, just before loadInterstitialMixedType switches on it.
    private DorlebexInterstitial.AD_TYPE mInterstitialAdType;

    // Created once by addPanelToView on the UI thread and then reused; later add calls do not
    // rebuild it.
    private PanelView mPanelView;

    // </editor-fold>

    // <editor-fold desc="Banner">

    // The Banner position is corresponding to the DorlebexBannerView's
    private static final int BANNER_POSITION_TOP = 0;
    // These codes are the input of bannerPositionConverter and getGravityForPosition; both treat
    // any other int as bottom center.
    private static final int BANNER_POSITION_BOTTOM = 1;
    private static final int BANNER_POSITION_TOP_LEFT = 2;
    private static final int BANNER_POSITION_TOP_RIGHT = 3;
    private static final int BANNER_POSITION_BOTTOM_LEFT = 4;
    private static final int BANNER_POSITION_BOTTOM_RIGHT = 5;

    // If unknown/not-supported Dorlebex Banner Position was sent, use the BOTTOM_CENTER as default
    private static final int BANNER_POSITION_TOP_CENTER = BANNER_POSITION_TOP;
    private static final int BANNER_POSITION_BOTTOM_CENTER = BANNER_POSITION_BOTTOM; // default

    // getGravityForPosition returns this for BANNER_POSITION_BOTTOM and for any unknown code.
    private static final int BANNER_DEFAULT_GRAVITY = Gravity.BOTTOM;

    // Created lazily on the UI thread by either loadBannerAd or loadBannerAd_2, and the same
    // instance is reused by every later banner call.
    private DorlebexBannerView mDorlebexBannerView;
    // Host window for the banner in the loadBannerAd_2 path; it is created once, so its gravity
    // comes from the position of the first call.
    private DorlebexPopupWindow mDorlebexBannerPopupWindow;
    // </editor-fold>

    public BasePlatformsBridge(Context context) {
        // Every other method uses mActivity, and the panel and banner paths also use mContainer,
        // so a context that is not an Activity only logs the error, leaves both null and skips
        // registering the SDK init listener.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            mContainer = new FrameLayout(mActivity);

            // Set SDK's event listener
            DorlebexSDK.setSDKListener(new SDKEventListener() {
                @Override
                public void onInitSuccess() {
                    BasePlatformsBridge.this.onSDKInitSuccess();
                }

                @Override
                public void onInitError(String responseCode) {
                    BasePlatformsBridge.this.onSDKInitError(responseCode);
                }
            });

        } else {
            SDKLogger.printErrorLog(DORLEBEX_ERROR_ACTIVITY_REQUIRED);
        }
    }

    // Compares children by reference, not by equals; it returns false for a null argument, a
    // missing container or an empty one. Callers use it so a view that already has a parent is not
    // passed to addView again, which Android rejects.
    private boolean isChildViewExistsInContainer(View viewToCheck) {
        if (mContainer != null && mContainer.getChildCount() > 0) {
            final int childCount = mContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (mContainer.getChildAt(i) == viewToCheck) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addContainerIfNeeded() {
        // The flag is checked inside the runnable, not before posting, so several calls queued
        // before the first one runs still add the overlay only once. Callers post their own work
        // right after this call, so the overlay is in place before they attach views to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isContainerAdded) {
                    mActivity.addContentView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                    isContainerAdded = true;
                    // Raises the overlay above content already in the activity, so the panel and
                    // banner draw on top of it.
                    mContainer.bringToFront();
                }
            }
        });
    }

    // Setup hooks for the subclass; onSDKInitSuccess and onSDKInitError are called from the
    // listener that the constructor registers.
    protected abstract boolean isInitialised();
    protected abstract void initialize(Activity activity, String appId, String appKey);
    protected abstract void onSDKInitError(String responseCode);
    protected abstract void onSDKInitSuccess();

    // Event hooks that the subclass forwards to its host; the listeners below call them on
    // whatever thread the SDK uses to deliver each event.
    public abstract void onClbkFeedReadyToShow();
    public abstract void onClbkFeedDismissView();
    public abstract void onClbkFeedViewReady();
    public abstract void onClbkFlexiViewReady();
    public abstract void onClbkFlexiViewVisible();
    public abstract void onClbkFlexiViewHidden();
    public abstract void onClbkVideoUnitReady();
    public abstract void onClbkVideoUnitOpen();
    public abstract void onClbkVideoUnitClose();
    public abstract void onClbkInterstitialReady();
    public abstract void onClbkInterstitialOpened();
    public abstract void onClbkInterstitialClosed();
    public abstract void onClbkInterstitialLoadFailed();
    public abstract void onClbkInterstitialNoOffers();
    public abstract void onClbkRewardedVideoStarted();
    public abstract void onClbkRewarded();
    public abstract void onClbkRewardedReady();
    public abstract void onClbkRewardedOpened();
    public abstract void onClbkRewardedClosed();
    public abstract void onClbkRewardedLoadFailed();
    public abstract void onClbkRewardedNoOffers();
    public abstract void onClbkPlayerOpened();
    public abstract void onClbkPlayerClosed();
    public abstract void onClbkBannerReady();
    public abstract void onClbkBannerError(String error);
    public abstract void onClbkBannerClose();
    public abstract void onClbkBannerNoOffers();
    public abstract void onClbkPanelViewExpanded();
    public abstract void onClbkPanelViewCollapsed();
    public abstract void onClbkPanelViewReady();


    /*
     * - Panel Methods
     */
    public void addPanelToView(final int panelType, final int handlePosition) {
        // Shows the panel as soon as it is added.
        addPanelToView(panelType, handlePosition, true);
    }

    public void addPanelToView(final int panelType, final int handlePosition, boolean showAutomatically) {
        // Passes -1 for both coordinates.
        addPanelToView(panelType, handlePosition, showAutomatically, -1, -1);
    }

    public void addPanelToView(final int panelType, final int handlePosition, float x, float y) {
        // Keeps the default of showing the panel right away.
        addPanelToView(panelType, handlePosition, true, x, y);
    }

    public void addPanelToView(final int panel_type, final int handle_position, final boolean showAutomatically, final float x, final float y) {
        // Queued before the panel runnable, so the overlay exists by the time the panel is added
        // to it.
        addContainerIfNeeded();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call builds the panel; later calls do nothing while it exists,
                // even when they pass another type or handle.
                if (mPanelView == null) {

                    PANEL_TYPE panelType = PANEL_TYPE.BOTTOM; // default value
                    HANDLE_POSITION handlePosition = HANDLE_POSITION.START; // default value

                    // Ints outside the PANEL_TYPE_* codes keep the BOTTOM default; for example
                    // panel_type 7 still yields a bottom panel.
                    switch (panel_type) {
                        case PANEL_TYPE_BOTTOM:
                            panelType = PANEL_TYPE.BOTTOM;
                            break;
                        case PANEL_TYPE_TOP:
                            panelType = PANEL_TYPE.TOP;
                            break;
                        case PANEL_TYPE_LEFT:
                            panelType = PANEL_TYPE.LEFT;
                            break;
                        case PANEL_TYPE_RIGHT:
                            panelType = PANEL_TYPE.RIGHT;
                            break;
                    }
                    // An unknown handle code, such as 9, leaves the handle at START in the same
                    // way.
                    switch (handle_position) {
                        case HANDLE_POSITION_START:
                            handlePosition = HANDLE_POSITION.START;
                            break;
                        case HANDLE_POSITION_CENTER:
                            handlePosition = HANDLE_POSITION.CENTER;
                            break;
                        case HANDLE_POSITION_END:
                            handlePosition = HANDLE_POSITION.END;
                            break;
                        case HANDLE_POSITION_NONE:
                            handlePosition = HANDLE_POSITION.NONE;
                            break;
                    }

                    mPanelView = new PanelView(mActivity);
                    mPanelView.setPanelConfiguration(panelType, handlePosition);

                    mPanelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
                        @Override
                        public void onPanelViewExpanded() {
                            BasePlatformsBridge.this.onClbkPanelViewExpanded();
                        }

                        @Override
                        public void onPanelViewCollapsed() {
                            BasePlatformsBridge.this.onClbkPanelViewCollapsed();
                        }

                        @Override
                        public void onPanelReady() {
                            BasePlatformsBridge.this.onClbkPanelViewReady();
                        }
                    });

                    // Calls the base implementations first, then reports the player opening and
                    // closing through the subclass hooks.
                    mPanelView.setDorlebexPlayerListener(new DorlebexPlayerListener() {
                        @Override
                        public void onPlayerOpen() {
                            super.onPlayerOpen();
                            BasePlatformsBridge.this.onClbkPlayerOpened();
                        }

                        @Override
                        public void onPlayerClose() {
                            super.onPlayerClose();
                            BasePlatformsBridge.this.onClbkPlayerClosed();
                        }
                    });

                    if (!isChildViewExistsInContainer(mPanelView)) {
                        // WRAP_CONTENT in both directions lets the panel size itself inside the
                        // full-screen overlay.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);

                        mContainer.addView(mPanelView, params);
                        mPanelView.bringToFront();
                    }

                    // A panel added hidden is made INVISIBLE, not GONE, so it keeps its layout
                    // space and changePanelVisibility(true) can show it later.
                    if (!showAutomatically) {
                        mPanelView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void changePanelVisibility(final boolean showPanel) {
        // Does nothing until addPanelToView has built the panel.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null) {
                    if (showPanel) {
                        mPanelView.setVisibility(View.VISIBLE);
                    } else {
                        mPanelView.setVisibility(View.INVISIBLE);
                    }
                    // Raising the container and then the panel puts the panel above other activity
                    // content and above a banner in the same container.
                    mContainer.bringToFront();
                    mPanelView.bringToFront();
                }
            }
        });
    }

    public void expandPanelView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null) {
                    // The state check means expand is only requested from the collapsed state, and
                    // collapse below only from the expanded one.
                    if (!mPanelView.getIsPanelViewExpanded()) {
                        mPanelView.expandPanelView();
                    }
                }
            }
        });
    }

    public void collapsePanelView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null) {
                    if (mPanelView.getIsPanelViewExpanded()) {
                        mPanelView.collapsePanelView();
                    }
                }
            }
        });
    }

    // Reads on the caller's thread, unlike the posted methods. It returns false until the panel
    // exists, and that can lag just after addPanelToView is called from another thread.
    public boolean getIsPanelExpanded() {
        if (mPanelView != null) {
            return mPanelView.getIsPanelViewExpanded();
        }
        return false;
    }

    // region  - Interstitial/Rewarded Video/Reward Ad Methods
    public void loadInterstitialAd(final boolean autoShow) {
        // The ad object is created once and then reused; each load installs a fresh listener, so
        // the autoShow value of the latest call is the one that applies.
        createInterstitialAd(mActivity);
        loadInterstitialInternal(autoShow);
    }

    public void loadRewardedAd(final boolean autoShow) {
        // Same pattern, using the separate rewarded instance.
        createRewardedAd(mActivity);
        loadRewardedInternal(autoShow);
    }

    private void loadInterstitialMixedType(final boolean autoShow, final int adType) {
        // defineAdType first maps the int to an AD_TYPE; only INTERSTITIAL and REWARDED_VIDEO
        // start a load, and any other value falls through with nothing loaded.
        defineAdType(adType);

        switch (mInterstitialAdType) {
            case INTERSTITIAL:
                createInterstitialAd(mActivity);
                loadInterstitialInternal(autoShow);
                break;

            case REWARDED_VIDEO:
                createRewardedAd(mActivity);
                loadRewardedInternal(autoShow);
                break;
        }
    }

    private void loadInterstitialInternal(final boolean autoShow) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is set before loadAd, so the events of this load reach the new
                // listener.
                mInterstitialAd.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                    @Override
                    public void onClosed() {
                        BasePlatformsBridge.this.onClbkInterstitialClosed();
                    }

                    @Override
                    public void onOpened() {
                        BasePlatformsBridge.this.onClbkInterstitialOpened();
                    }

                    @Override
                    public void onReady() {
                        BasePlatformsBridge.this.onClbkInterstitialReady();
                        // With autoShow the ad is shown as soon as it reports ready; without it
                        // the host has to call showInterstitial itself.
                        if (autoShow) {
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        BasePlatformsBridge.this.onClbkInterstitialLoadFailed();
                    }

                    @Override
                    public void onNoOffers() {
                        BasePlatformsBridge.this.onClbkInterstitialNoOffers();
                    }
                });
                mInterstitialAd.loadAd();
            }
        });
    }

    private void loadRewardedInternal(final boolean autoShow) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardedAd.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                    @Override
                    public void onClosed() {
                        BasePlatformsBridge.this.onClbkRewardedClosed();
                    }

                    @Override
                    public void onOpened() {
                        BasePlatformsBridge.this.onClbkRewardedOpened();
                    }

                    @Override
                    public void onReady() {
                        BasePlatformsBridge.this.onClbkRewardedReady();
                        if (autoShow) {
                            showRewarded();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        BasePlatformsBridge.this.onClbkRewardedLoadFailed();
                    }

                    @Override
                    public void onNoOffers() {
                        BasePlatformsBridge.this.onClbkRewardedNoOffers();
                    }
                });
                // Only the rewarded instance gets this second listener, so reward and video-start
                // events never come from the interstitial object.
                mRewardedAd.setOnInterstitialRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
                    @Override
                    public void onRewardReceived() {
                        BasePlatformsBridge.this.onClbkRewarded();
                    }

                    @Override
                    public void onRewardedStarted() {
                        BasePlatformsBridge.this.onClbkRewardedVideoStarted();
                    }
                });

                mRewardedAd.loadAd();
            }
        });
    }

    // Read on the caller's thread; it returns false until the first loadInterstitialAd has created
    // the object.
    public boolean getIsInterstitialLoaded() {
        return getInterstitialLoadedMixed(mInterstitialAd);
    }

    public boolean getIsRewardedLoaded() {
        return getInterstitialLoadedMixed(mRewardedAd);
    }

    // A null object means no load was ever requested for that kind of ad, and it is reported as
    // not loaded.
    private boolean getInterstitialLoadedMixed(DorlebexInterstitial dorlebexInterstitialAd) {
        if (dorlebexInterstitialAd == null) {
            return false;
        }
        return dorlebexInterstitialAd.isLoaded();
    }

    public void showInterstitial() {
        showInterstitialMixed(mInterstitialAd);
    }

    public void showRewarded() {
        showInterstitialMixed(mRewardedAd);
    }

    // The ad reference is taken when the method is called. If it was null then, the posted
    // runnable does nothing, even if a load creates the ad in the meantime.
    private void showInterstitialMixed(final DorlebexInterstitial dorlebexInterstitialAd) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dorlebexInterstitialAd != null) {
                    dorlebexInterstitialAd.show();
                }
            }
        });
    }

    private void createInterstitialAd(Activity activity) {
        // Created once, so repeated loads reuse the same instance instead of building new ones.
        if (mInterstitialAd == null) {
            mInterstitialAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        }
    }

    private void createRewardedAd(Activity activity) {
        if (mRewardedAd == null) {
            mRewardedAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        }
    }

    private void defineAdType(int adType) {
        // Starts from INTERSTITIAL, so any code out of range keeps that type. With n enum values,
        // an adType of n or more fails the length check. A negative one such as -1 passes the
        // check, throws ArrayIndexOutOfBoundsException when used as an index, and the catch leaves
        // INTERSTITIAL.
        mInterstitialAdType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
        try {
            if (DorlebexInterstitial.AD_TYPE.values().length > adType) {
                mInterstitialAdType = DorlebexInterstitial.AD_TYPE.values()[adType];
            }
        } catch (Exception ignored) {}
    }
    // endregion

    // region - Banner Ad Methods (NEW)
    public void setBannerPosition(final int bannerPosition) {
        // Only moves an existing banner; before loadBannerAd has run it does nothing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null) {
                    mDorlebexBannerView.setBannerPosition(bannerPositionConverter(bannerPosition));
                }
            }
        });
    }

    public void loadBannerAd(final boolean autoShow, final int bannerPosition) {
        // Adds the overlay first, although the banner itself is attached to it only in
        // showBannerAd.
        addContainerIfNeeded();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner and its listener are made once, so the autoShow value captured here
                // applies to every later ready event. Later calls only change the position and
                // reload.
                if (mDorlebexBannerView == null) {
                    mDorlebexBannerView = DorlebexSDK.getDorlebexBanner(mActivity);

                    mDorlebexBannerView.setLayoutWithoutShowing();

                    mDorlebexBannerView.setDorlebexBannerListener(new DorlebexBannerListener() {
                        @Override
                        public void onBannerViewAdded() {
                            // BasePlatformBridge only logs this event
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerViewAdded()");
                        }

                        @Override
                        public void onBannerReady() {
                            BasePlatformsBridge.this.onClbkBannerReady();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerReady()");
                            // With autoShow, showBannerAd attaches the banner to the overlay and
                            // shows it.
                            if (autoShow) {
                                showBannerAd();
                            }
                        }

                        @Override
                        public void onBannerError(String errorDescription) {
                            BasePlatformsBridge.this.onClbkBannerError(errorDescription);
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: " + errorDescription);
                        }

                        @Override
                        public void onBannerClose() {
                            BasePlatformsBridge.this.onClbkBannerClose();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerClose()");
                        }


                        @Override
                        public void onBannerNoOffers() {
                            BasePlatformsBridge.this.onClbkBannerNoOffers();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: NoOffers");
                        }
                    });
                }
                // Apply banner position:
                mDorlebexBannerView.setBannerPosition(bannerPositionConverter(bannerPosition));
                // The position is applied on every call before load, so a repeated call can move
                // the banner; each call also starts a new load.
                mDorlebexBannerView.load();
            }
        });
    }

    // Show Banner
    public void showBannerAd() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from attaching or showing the banner is caught and logged, not
                // rethrown from the UI-thread runnable.
                try {
                    // Attaches the banner only when it is missing, so repeated shows, or a show
                    // after hideBannerAd, add it without giving it a second parent.
                    if (!isChildViewExistsInContainer(mDorlebexBannerView)) {
                        // Full width and content height, so the banner spans the overlay at the
                        // top or bottom.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);

                        mContainer.addView(mDorlebexBannerView, params);
                        mDorlebexBannerView.bringToFront();
                    }
                    if (mDorlebexBannerView != null) {
                        // Raised again for the case where the banner was already attached, so it
                        // stays above the panel.
                        mDorlebexBannerView.bringToFront();
                        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd() | showing..");
                        mDorlebexBannerView.show();
                    }
                } catch (Throwable ex) {
                    SDKLogger.printErrorLog(TAG, "Failed to show banner " + ex.getMessage());
                }
            }
        });
    }
    // Hide Banner
    public void hideBannerAd(){
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null) {
                    SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd() | hiding..");
                    mDorlebexBannerView.hide();
                }
                // Removing the banner detaches it from the overlay, so the next showBannerAd adds
                // it back.
                if (isChildViewExistsInContainer(mDorlebexBannerView)) {
                    mContainer.removeView(mDorlebexBannerView);
                }
            }
        });
    }
    // endregion

    // region - Banner Ad Methods (Different implementation - using a PopupWindow)
    // Create Banner
    public void loadBannerAd_2(final boolean autoShow, final int bannerPosition) {

        // This path does not use the overlay; the banner lives in a popup window placed by
        // gravity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerPopupWindow == null) {
                    mDorlebexBannerPopupWindow = new DorlebexPopupWindow(mActivity, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Gravity is set only when the popup is first built, so position codes from
                    // later calls have no effect on it.
                    mDorlebexBannerPopupWindow.setGravity(getGravityForPosition(bannerPosition));
                    mDorlebexBannerPopupWindow.setDraggable(false);
                }
                if (mDorlebexBannerView == null) {
                    mDorlebexBannerView = DorlebexSDK.getDorlebexBanner(mActivity);

                    // This path shares mDorlebexBannerView with loadBannerAd, so whichever path
                    // creates the view first sets its listener, and the autoShow captured there
                    // holds for the view's lifetime.
                    mDorlebexBannerView.setDorlebexBannerListener(new DorlebexBannerListener() {
                        @Override
                        public void onBannerViewAdded() {
                            // BasePlatformBridge only logs this event
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerViewAdded()");
                        }

                        @Override
                        public void onBannerReady() {
                            BasePlatformsBridge.this.onClbkBannerReady();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerReady()");
                            if (autoShow) {
                                // Both the view and its popup have to be shown; showBannerAd_1
                                // shows the same pair.
                                mDorlebexBannerView.show();
                                mDorlebexBannerPopupWindow.show();
                            }
                        }

                        @Override
                        public void onBannerError(String errorDescription) {
                            BasePlatformsBridge.this.onClbkBannerError(errorDescription);
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: " + errorDescription);
                        }

                        @Override
                        public void onBannerClose() {
                            BasePlatformsBridge.this.onClbkBannerClose();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerClose()");
                        }


                        @Override
                        public void onBannerNoOffers() {
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: NoOffers");
                            BasePlatformsBridge.this.onClbkBannerNoOffers();
                        }
                    });
                }
                // Runs on every call, not only when the popup is created, and the view is then
                // loaded inside the popup.
                mDorlebexBannerPopupWindow.addView(mDorlebexBannerView);
                mDorlebexBannerView.load();
            }
        });
    }

    // Hide Banner
    public void hideBannerAd_1() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd()");
        // Like the other banner methods, this runs on the UI thread. It does nothing until
        // loadBannerAd_2 has created both objects.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null && mDorlebexBannerPopupWindow != null) {
                    SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd() | hiding..");
                    mDorlebexBannerPopupWindow.hide();
                    mDorlebexBannerView.hide();
                }
            }
        });
    }

    // Show Banner
    public void showBannerAd_1() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd()");
        // This runs on the UI thread and needs both objects from loadBannerAd_2. Otherwise it does
        // nothing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null && mDorlebexBannerPopupWindow != null) {
                    SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd() | showing..");
                    mDorlebexBannerView.show();
                    mDorlebexBannerPopupWindow.show();
                }
            }
        });
    }
    // endregion

    /**
     * Banner position for DorlebexBannerView
     *
     * @param bannerPosition input: bannerPosition position in format of BANNER_POSITION_* static int (NOT Dorlebex BANNER_POSITION)
     * @return output: Dorlebex BANNER_POSITION
     */
    private BANNER_POSITION bannerPositionConverter(int bannerPosition) {
        // Codes 0 to 5 map to their Dorlebex positions, with 0 and 1 becoming the centered top and
        // bottom. Any other code, such as 9 or -1, falls through to BOTTOM_CENTER.
        switch (bannerPosition) {
            case BANNER_POSITION_TOP:
                return BANNER_POSITION.TOP_CENTER;

            case BANNER_POSITION_BOTTOM:
                return BANNER_POSITION.BOTTOM_CENTER;

            case BANNER_POSITION_TOP_LEFT:
                return BANNER_POSITION.TOP_LEFT;

            case BANNER_POSITION_TOP_RIGHT:
                return BANNER_POSITION.TOP_RIGHT;

            case BANNER_POSITION_BOTTOM_LEFT:
                return BANNER_POSITION.BOTTOM_LEFT;

            case BANNER_POSITION_BOTTOM_RIGHT:
                return BANNER_POSITION.BOTTOM_RIGHT;
        }

        // Default position:
        return BANNER_POSITION.BOTTOM_CENTER;
    }

    /**
     * - Shows the given text as a short toast on the UI thread
     */
    public void printToastLog(final String message) {
        // Posted to the UI thread so that callers on other threads can show a toast.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Converts our custom BannerPosition to Android gravity
     *
     * @param bannerPosition - Our integer representation of the banner position
     * @return - Android's equivalent integer representation of the banner position
     */
    private int getGravityForPosition(int bannerPosition) {
        // Gravity form of the same codes, used by the popup path. For example, code 3 (TOP_RIGHT)
        // gives Gravity.RIGHT | Gravity.TOP, while code 1 and any unknown code give
        // BANNER_DEFAULT_GRAVITY.
        switch (bannerPosition) {

            // Match the position themselves:
            case BANNER_POSITION_TOP:
                return Gravity.TOP;
            case BANNER_POSITION_TOP_LEFT:
                return Gravity.LEFT | Gravity.TOP;
            case BANNER_POSITION_TOP_RIGHT:
                return Gravity.RIGHT | Gravity.TOP;
            case BANNER_POSITION_BOTTOM_LEFT:
                return Gravity.LEFT | Gravity.BOTTOM;
            case BANNER_POSITION_BOTTOM_RIGHT:
                return Gravity.RIGHT | Gravity.BOTTOM;

            // Default to bottom center
            case BANNER_POSITION_BOTTOM:
            default:
                return BANNER_DEFAULT_GRAVITY;
        }
    }


}
