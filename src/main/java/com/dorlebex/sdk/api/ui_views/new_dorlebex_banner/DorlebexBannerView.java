/*
 * Hosts an HTML banner inside an Android RelativeLayout and hands loading, showing, hiding and
 * listener handling to a DorlebexBannerPresenter built around this view. Construction finds the
 * Activity behind the context, then creates the presenter, the HtmlViewWrapper and an inner
 * FrameLayout. The FrameLayout carries the banner's size and position as RelativeLayout rules, and
 * the wrapper fills it. The size is either a fixed 320x50 dp or a "smart" full-width size chosen
 * from screen density, diagonal inches, orientation and tablet status. nativeShow() and
 * hideInternal() move the view and the wrapper in and out of the activity's content view unless
 * the host has taken over placement with setLayoutWithoutShowing().
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

public class DorlebexBannerView extends RelativeLayout {

    private static final String TAG = "DorlebexBannerView";
    private static final String ACTIVITY_CONTEXT_REQUIRED = "DorlebexBanner | Dorlebex requires Activity context to show a banner.";
    private static final String ERROR_REQUESTED_LOAD_EMPTY_URL = "DorlebexBanner | Dorlebex banner requested to load empty url.";
    private static final String VIEW_HIERARCHY_MODE_WITHOUT_FLAG = "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, please call setLayoutWithoutShowing() first.";

    private static final float BANNER_RATIO = 6.4f; // width / height, as in 320x50.

    private static final int BANNER_BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * Inner container whose RelativeLayout params hold the banner's pixel size and position rules.
     * The wrapper is added to it with MATCH_PARENT, so resizing this frame resizes the banner.
     */
    private FrameLayout frameLayout;

    /**
     * The Activity that init() unwraps from the context. It is used for addContentView and screen
     * queries, and it stays null when no Activity was found.
     */
    private Activity mActivity;

    private HtmlViewWrapper mHtmlViewWrapper;

    private boolean bannerInitFailed = false;

    private DorlebexBannerPresenter mDorlebexBannerPresenter;

    // When set, the banner is not added to the activity's content view
    // automatically; the host places it in its own view hierarchy.
    private boolean mLayoutWithoutShowing;
    /**
     * Null means no vertical rule is added, so the frame is only centered horizontally and sits at
     * the parent's top by RelativeLayout default.
     */
    private BANNER_POSITION mBannerPosition;

    /**
     * Read each time the layout params are rebuilt. setSmartBanner() does not rebuild them itself,
     * so a change shows up only on the next layout change (smart mode) or the next
     * setBannerPosition() call.
     */
    private boolean mSmartBanner;

    public DorlebexBannerView(Context context) {
        super(context);
        this.init(context);
    }

    public DorlebexBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public DorlebexBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    @SuppressLint("NewApi")
    public DorlebexBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context);
    }

    private void init(Context context) {
        // Only an Activity context, also behind wrappers such as an inflater's theme, gets a
        // presenter and a web view. With any other context, init() returns early and those fields
        // stay null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            SDKLogger.printErrorLog(ACTIVITY_CONTEXT_REQUIRED);
            return;
        }
        mActivity = (Activity) context;

        mLayoutWithoutShowing = false;
        // The presenter must exist before the web view, because createBannerWebView() wires the
        // web view's listener from mDorlebexBannerPresenter; presenter.init() runs only after both
        // exist.
        createBannerPresenter();
        createBannerWebView();
        mDorlebexBannerPresenter.init();
    }

    // load the banner
    public synchronized void load() {

        // Loading goes through the presenter only when the wrapper reports its web view ready.
        // Otherwise nothing loads, and the listener, if one is set, gets "Banner init failed".
        if (mHtmlViewWrapper.webViewInitialized) {

            mDorlebexBannerPresenter.load(mHtmlViewWrapper);

        } else {

            DorlebexBannerListener bannerListener = mDorlebexBannerPresenter.getBannerListener();

            if (bannerListener != null) {
                bannerListener.onBannerError("Banner init failed");
            }
        }
    }


    public synchronized void stopLoading() {
        // Goes straight to the wrapper's web view, bypassing the presenter.
        mHtmlViewWrapper.mWebView.stopLoading();
    }


    // returns true banner is currently showing or false otherwise.
    public synchronized boolean isShowing() {
        return mDorlebexBannerPresenter.isShowing();
    }

    // show the banner
    public synchronized void show() {
        mDorlebexBannerPresenter.show(mHtmlViewWrapper);
    }

    // hide the banner
    public synchronized void hide() {
        // The view is detached first, so by the time developerCalledHide runs, the wrapper already
        // sits at zero size in the content view (unless mLayoutWithoutShowing is set).
        hideInternal();
        mDorlebexBannerPresenter.developerCalledHide(mHtmlViewWrapper);
    }

    public synchronized void destroy() {
        // Only the wrapper is destroyed. This view stays in whatever parent currently holds it.
        mHtmlViewWrapper.destroy();
    }

    public synchronized void setDorlebexBannerListener(DorlebexBannerListener listener) {
        mDorlebexBannerPresenter.setBannerListener(listener);
    }

    public synchronized void setBannerPosition(BANNER_POSITION bannerPosition) {
        mBannerPosition = bannerPosition;
        // Params are rebuilt at once, so the position can change while the banner is on screen.
        setHtmlViewWrapperLPs();
    }

    public synchronized void setSmartBanner(boolean smartBannerEnabled) {
        mSmartBanner = smartBannerEnabled;
    }

    // Sets a flag indicating that the banner won't be added to the activity's
    // content view automatically; the host adds it to its own view hierarchy.
    public void setLayoutWithoutShowing() {
        // Must be called before nativeShow() to have effect. Among the methods here, only
        // construction sets the flag back to false.
        this.mLayoutWithoutShowing = true;
    }

    protected void hideInternal() {

        SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 0");

        // In managed mode the banner leaves its parent, and the wrapper is parked in the
        // activity's content view with 0x0 params so it stays attached to the window. The wrapper
        // must first leave its current parent, normally the inner frame, because adding a view
        // that already has a parent throws IllegalStateException.
        if (!mLayoutWithoutShowing) {
            SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 1");

            // detach the banner and keep the web view attached with zero size
            ViewParent parent = getParent();
            if (parent != null) {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 2");
                ((ViewGroup) parent).removeView(this);
            }
            ViewGroup webViewParent = (ViewGroup) mHtmlViewWrapper.getParent();
            if (webViewParent != null)
                webViewParent.removeView(mHtmlViewWrapper);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
            mActivity.addContentView(mHtmlViewWrapper, layoutParams);
        }
    }

    protected void nativeShow() {

        SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 0");

        // The view is added full-screen over the activity content; the visible banner is the frame
        // positioned inside it. If the host already placed this view in its own layout without
        // setting the flag, addContentView throws IllegalStateException, which is caught and
        // logged with a hint.
        if (!mLayoutWithoutShowing) {

            SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 1");

            try {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 2");
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(this, layoutParams);
            } catch (IllegalStateException e) {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 3");
                SDKLogger.printErrorLog(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG);
            }
        }
        // Runs in both modes and even when adding failed, so the presenter is always told and the
        // wrapper is always moved into the frame by layout().
        mDorlebexBannerPresenter.notifyViewAdded();
        layout();
    }


    private void layout() {

        // Clearing the children first lets the frame be re-added without a "child already has a
        // parent" error when it is already a child of this view.
        removeAllViews();
        this.addView(frameLayout);

        // Pulls the wrapper out of wherever it currently is, for example the zero-size slot
        // hideInternal() gave it, before it goes into the frame.
        ViewGroup webViewParent = (ViewGroup) mHtmlViewWrapper.getParent();
        if (webViewParent != null)
            webViewParent.removeView(mHtmlViewWrapper);

        frameLayout.addView(mHtmlViewWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    // region Private Methods

    private void setBannerBackground() {
        // A transparent color means the wrapper paints no background of its own behind the page.
        mHtmlViewWrapper.setBackgroundColor(BANNER_BACKGROUND_COLOR);
    }

    private void createBannerWebView() {
        mHtmlViewWrapper = new HtmlViewWrapper(mActivity, true);
        frameLayout = new FrameLayout(mActivity);
        mHtmlViewWrapper.setInFocusActivityContext(mActivity);
        mHtmlViewWrapper.setAllowJSResize(false);
        // The frame has no parent yet, so its getLayoutParams() is null and
        // setHtmlViewWrapperLPs() creates fresh RelativeLayout params for it.
        setHtmlViewWrapperLPs();
        mHtmlViewWrapper.setHtmlWebViewListener(mDorlebexBannerPresenter.getHtmlWebViewInterface());
        setBannerBackground();
        // recompute the smart banner size whenever the layout changes
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {

                // The fixed 320x50 dp size does not depend on screen width, so only smart banners
                // recompute on layout changes.
                if (mSmartBanner) {
                    setHtmlViewWrapperLPs();
                }
            }
        });
    }

    private void setHtmlViewWrapperLPs() {

        Point dim = mSmartBanner ? getSmartBannerDimensions() : getRealBannerDimensions();
        int bannerWidth = dim.x;
        int bannerHeight = dim.y;

        // set the layout parameters of the webView and positions it accordingly
        RelativeLayout.LayoutParams mWebViewRLLayoutParams;
        // The existing params object is reused, which assumes it is a RelativeLayout.LayoutParams,
        // as this method always installs. The five position rules are cleared because
        // RelativeLayout rules build up. Moving from TOP to BOTTOM without clearing would leave
        // both ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM set.
        if (frameLayout.getLayoutParams() != null) {
            mWebViewRLLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            // clear the previous position rules
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            mWebViewRLLayoutParams.width = bannerWidth;
            mWebViewRLLayoutParams.height = bannerHeight;
        } else {
            mWebViewRLLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        }

        // set banner position is center horizontally.
        mWebViewRLLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (mBannerPosition != null) {

            // Horizontal centering is always added above, so TOP_CENTER and BOTTOM_CENTER give the
            // same rules as TOP and BOTTOM. For example, TOP_LEFT yields CENTER_HORIZONTAL,
            // ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT.
            switch (mBannerPosition) {
                case TOP:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case CENTER:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case TOP_CENTER:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM_CENTER:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case TOP_LEFT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case TOP_RIGHT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case BOTTOM_RIGHT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                default:
                    break;
            }

        }

        frameLayout.setLayoutParams(mWebViewRLLayoutParams);
    }


    private void setHtmlViewWrapperLPs2() {

        Point dim = mSmartBanner ? getSmartBannerDimensions() : getRealBannerDimensions();
        int bannerWidth = dim.x;
        int bannerHeight = dim.y;

        // set the layout parameters of the webView and positions it accordingly
        RelativeLayout.LayoutParams mWebViewRLLayoutParams;
        if (mHtmlViewWrapper.getLayoutParams() != null) {
            mWebViewRLLayoutParams = (RelativeLayout.LayoutParams) mHtmlViewWrapper.getLayoutParams();
            // clear the previous position rules
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            mWebViewRLLayoutParams.width = bannerWidth;
            mWebViewRLLayoutParams.height = bannerHeight;
        } else {
            mWebViewRLLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        }

        // set banner position is center horizontally.
        mWebViewRLLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (mBannerPosition != null) {

            switch (mBannerPosition) {
                case TOP:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case CENTER:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case TOP_CENTER:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM_CENTER:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case TOP_LEFT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case TOP_RIGHT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case BOTTOM_RIGHT:
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mWebViewRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                default:
                    break;
            }

        }

        mHtmlViewWrapper.setLayoutParams(mWebViewRLLayoutParams);
    }

    // calculate the banner container dimensions.
    private Point getBannerDimensions() {

        // Width is the shorter side of the screen.
        Point pSize = Utils.getScreenSizeTemp(mActivity, true);

        final int realBannerWidth = Math.min(pSize.x, pSize.y);

        // Calculate height
        final int realBannerHeight = (int) (realBannerWidth / BANNER_RATIO);

        return new Point(realBannerWidth, realBannerHeight);
    }

    private Point getRealBannerDimensions() {
        // 320 x 50 dp converted to pixels, the same 6.4 width-to-height ratio as BANNER_RATIO.
        int width = (int) ScreenUtils.convertDpToPixel(320);
        int height = (int) ScreenUtils.convertDpToPixel(50);

        return new Point(width, height);
    }


    private Point getSmartBannerDimensions() {

        Point pSize = Utils.getScreenSizeTemp(mActivity, true);

        // Smart width is the full screen width in pixels, not the shorter side.
        int realBannerWidth = pSize.x;

        final int realBannerHeight = (int) (realBannerWidth / BANNER_RATIO);

        int height_dp = realBannerHeight;

        // base height in dp chosen by screen density
        int densityDpi = (int) ScreenUtils.getDensityDpi(getContext());
        if (densityDpi <= 400) {
            height_dp = 32;
        }
        if (densityDpi > 400 && densityDpi <= 720) {
            height_dp = 50;
        }
        if (densityDpi > 720) {
            height_dp = 90;
        }

        double screenSize = ScreenUtils.getDeviceScreenSizeInInches(getContext());
        int currentOrientation = ScreenUtils.getScreenOrientation((Activity) getContext());

        // Each rule below only raises the base height. Tablets: in portrait at 7 inches or more,
        // at least 90 dp; in landscape from 7 up to 10 inches, at least 50 dp; in landscape at 10
        // inches or more, at least 90 dp. Phones: at least 50 dp in portrait and at least 32 dp in
        // landscape. Any other orientation, or a tablet under 7 inches, keeps the base. For
        // example, a 10.1 inch tablet in landscape at 320 dpi starts at 32 and ends at 90 dp, and
        // a phone in portrait at 320 dpi goes from 32 to 50 dp.
        if (ScreenUtils.getIsTablet(getContext())) {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (screenSize < 7) {

                } else if (screenSize >= 7 && screenSize < 10) {
                    height_dp = Math.max(90, height_dp);
                } else if (screenSize >= 10) {
                    height_dp = Math.max(90, height_dp);
                }
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (screenSize < 7) {

                } else if (screenSize >= 7 && screenSize < 10) {
                    height_dp = Math.max(50, height_dp);
                } else if (screenSize >= 10) {
                    height_dp = Math.max(90, height_dp);
                }
            }
        } else {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                height_dp = Math.max(50, height_dp);
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                height_dp = Math.max(32, height_dp);
            }

        }


        // Only the height is converted from dp. The width stays in screen pixels, so smart banners
        // do not keep the 6.4 ratio.
        final int height = (int) ScreenUtils.convertDpToPixel(height_dp);

        return new Point(realBannerWidth, height);
    }


    private void createBannerPresenter() {

        mDorlebexBannerPresenter = new DorlebexBannerPresenter(this);
    }


    /**
     * Returns null when init() found no Activity behind the context.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public void startBannerWebLogic(String htmlResponse) {
        // TextUtils.isEmpty treats null and "" alike. Either one is logged and ignored, with no
        // listener callback.
        if (TextUtils.isEmpty(htmlResponse)) {
            SDKLogger.printErrorLog(ERROR_REQUESTED_LOAD_EMPTY_URL);
            return;
        }
        mHtmlViewWrapper.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
        mHtmlViewWrapper.loadHtml(htmlResponse);
    }

    public void invokeUrlInWebView(String url, HtmlViewWrapper.BannerInvokeUrlInterface listener) {
        // The URL and the callback go straight to the wrapper, with no check on the URL here.
        mHtmlViewWrapper.invokeUrl(url, listener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the children, which also pulls the wrapper back into the frame even if
        // hideInternal() had parked it in the content view. Sizes are not recomputed here; smart
        // banners update through the layout-change listener.
        layout();
    }
}
