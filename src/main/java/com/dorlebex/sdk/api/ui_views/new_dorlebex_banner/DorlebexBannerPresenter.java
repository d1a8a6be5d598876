/*
 * Drives the banner through loading, showing and closing. load reads the stored banner properties
 * and starts the banner page; when the page reports it has finished loading, the presenter asks it
 * to load a banner with those properties. show first shows the native view and then asks the page
 * to show the banner. A close from the page hides the view and tells the host. The flags
 * mIsPageLoadPending, mIsLoaded and mIsShowing are the only state that decides which calls go
 * ahead.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.text.TextUtils;

import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;

import org.json.JSONObject;

/**
 * The banner's state machine: loads the banner page named by the banner's stored style, asks the
 * page to load and show a banner, and reports each step to the host's {@link DorlebexBannerListener}.
 */
public class DorlebexBannerPresenter {

    private static final String TAG = "DorlebexBannerPresenter";
    /**
     * The key under which ServerConfigStorage keeps this banner's properties; BANNER_HTML_URL_KEY
     * names the page address inside them.
     */
    private static final String PROPERTIES_KEY = "DorlebexBannerView";
    private static final String BANNER_HTML_URL_KEY = "bannerHtmlUrl";

    private final DorlebexBannerView mBannerView;
    private final IOnHtmlWebViewInterface mHtmlWebViewInterface;
    private DorlebexBannerListener mBannerListener;
    private HtmlViewWrapper mHtmlViewWrapper;
    private JSONObject mProperties;
    // set by load() until the page has finished loading and been asked to load a banner
    private boolean mIsPageLoadPending;
    private boolean mIsLoaded;
    private boolean mIsShowing;

    public DorlebexBannerPresenter(DorlebexBannerView bannerView) {
        mBannerView = bannerView;
        // Page events arrive through this object, which getHtmlWebViewInterface hands out. A
        // finished load leads to the banner load, and a close leads to the close path.
        mHtmlWebViewInterface = new IOnHtmlWebViewInterface() {
            @Override
            public void onHtmlFinishedLoading() {
                onPageFinished();
            }

            @Override
            public void onClose() {
                onPageClosed();
            }
        };
    }

    public IOnHtmlWebViewInterface getHtmlWebViewInterface() {
        return mHtmlWebViewInterface;
    }

    /**
     * Called once the banner view has its web view; starts from the unloaded state.
     */
    public void init() {
        mIsPageLoadPending = false;
        mIsLoaded = false;
        mIsShowing = false;
    }

    public void load(HtmlViewWrapper htmlViewWrapper) {
        mHtmlViewWrapper = htmlViewWrapper;
        // Cleared first, so show refuses from here on until the new banner has loaded.
        mIsLoaded = false;
        mProperties = ServerConfigStorage.getInstance().loadProperties(PROPERTIES_KEY);
        String bannerUrl = null;
        // isNull is true both for an absent key and for a JSON null, so either case leaves
        // bannerUrl null.
        if (mProperties != null && !mProperties.isNull(BANNER_HTML_URL_KEY)) {
            bannerUrl = mProperties.optString(BANNER_HTML_URL_KEY);
        }
        // TextUtils.isEmpty catches both null and an empty string. The host then gets an error
        // followed by no offers, and no page is started.
        if (TextUtils.isEmpty(bannerUrl)) {
            SDKLogger.printErrorLog(TAG, "No banner page in the banner properties");
            if (mBannerListener != null) {
                mBannerListener.onBannerError("Banner page url is missing");
                mBannerListener.onBannerNoOffers();
            }
            return;
        }
        // The pending flag is set before the page starts, so the finish event that follows is
        // accepted.
        mIsPageLoadPending = true;
        mBannerView.startBannerWebLogic(bannerUrl);
    }

    public DorlebexBannerListener getBannerListener() {
        return mBannerListener;
    }

    public void setBannerListener(DorlebexBannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void show(HtmlViewWrapper htmlViewWrapper) {
        // Calling show before a banner has loaded only reports an error.
        if (!mIsLoaded) {
            if (mBannerListener != null) {
                mBannerListener.onBannerError("Banner not loaded");
            }
            return;
        }
        // A repeated show while the banner is showing is ignored.
        if (mIsShowing) {
            return;
        }
        mBannerView.nativeShow();
        // mIsShowing is set only when the page confirms the show. Until then, another show call
        // repeats nativeShow and showBanner.
        htmlViewWrapper.showBanner(new HtmlViewWrapper.BannerShowJSInterface() {
            @Override
            public void onSuccess() {
                mIsShowing = true;
            }

            @Override
            public void onError(String error) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerError(error);
                }
            }
        });
    }

    /**
     * The host hid the banner; the view is already detached.
     */
    public void developerCalledHide(HtmlViewWrapper htmlViewWrapper) {
        // This clears the showing state at once and, unlike a close from the page, does not call
        // onBannerClose.
        htmlViewWrapper.hideBanner();
        mIsShowing = false;
    }

    public void notifyViewAdded() {
        if (mBannerListener != null) {
            mBannerListener.onBannerViewAdded();
        }
    }

    private void onPageFinished() {
        // Only the first finish event after load triggers a banner load. Later ones are ignored
        // until load runs again, and so is any event that comes before a wrapper has been set.
        if (!mIsPageLoadPending || mHtmlViewWrapper == null) {
            return;
        }
        mIsPageLoadPending = false;
        mHtmlViewWrapper.loadBanner(mProperties, new HtmlViewWrapper.BannerLoadJSInterface() {
            @Override
            public void onSuccess() {
                // This is the only place that sets mIsLoaded, which is what allows show to go
                // ahead.
                mIsLoaded = true;
                if (mBannerListener != null) {
                    mBannerListener.onBannerReady();
                }
            }

            @Override
            public void onError(String error) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerError(error);
                }
            }

            @Override
            public void onNoOffers() {
                if (mBannerListener != null) {
                    mBannerListener.onBannerNoOffers();
                }
            }
        });
    }

    // the page's close button
    private void onPageClosed() {
        // The close runs in this order: the native view is hidden, the page is told, the state is
        // reset, and only then is the host told.
        mBannerView.hideInternal();
        if (mHtmlViewWrapper != null) {
            mHtmlViewWrapper.hideBanner();
        }
        mIsShowing = false;
        if (mBannerListener != null) {
            mBannerListener.onBannerClose();
        }
    }
}
