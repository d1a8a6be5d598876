/*
 * Builds a slide-out panel widget from a JSON properties object: a container holding an inner
 * content area with a bottom bar, plus a handle button that toggles the panel open and closed.
 * Construction parses the properties and builds the view tree. After the first layout it snaps the
 * panel closed and starts a content load. When content arrives the handle assets load, the handle
 * grows in, and the panel may open itself on a timer. mPanelState and mIsAnimationRunning are
 * shared by every open and close path, and subclasses supply layout rules, shadow, inner content
 * and reactions to load and animation events through the abstract hooks.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.interstitial.LocalIntrst;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * initShadowView, initInnerPanelView and initPanelViewsRules are called from this class's
 * constructor, before any subclass field initializer or constructor body runs, so their overrides
 * cannot rely on subclass fields being set yet.
 */
public abstract class AbstractPanelView extends RelativeLayout {

    private static final String TAG = "AbstractPanelView";
    /**
     * Created once in initContentLogicLoader; preparePanel and collapsePanelView start loads
     * through it, and every result comes back through the one callback.
     */
    protected ContentLogicLoader mContentLogicLoader;
    /**
     * Replaced by setPanelConfiguration; it is passed to the handle and to every GenAnimator open
     * and close call.
     */
    protected PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
    protected HANDLE_POSITION mHandlePosition = HANDLE_POSITION.START;
    public PanelHandle mPanelHandle;
    /**
     * Owned by this view: cleared and refilled in place on each load that has content, and the
     * same list object is handed to setContentAndRefresh.
     */
    protected ArrayList<ContentItem> mContentItems = new ArrayList<>();
    protected RelativeLayout mContainer;
    protected RelativeLayout mInnerContainer;
    /**
     * Set to CLOSED during preparation, then changed only in animation end callbacks, so while an
     * open or close animation runs it still holds the state from before.
     */
    protected PanelViewState mPanelState = PanelViewState.CLOSED;
    protected ShadowView mShadowView;
    protected boolean mAllowClickHandling = true;
    /**
     * Read by both expand and collapse; preparePanel sets it true and only the handle's grow
     * animation clears it, so neither can run until content and handle assets are ready.
     */
    protected boolean mIsAnimationRunning;
    /**
     * Becomes true once the handle assets have loaded; until then each load with content calls
     * prepareHandle, and resetPanelState only re-snaps the panel after it.
     */
    protected boolean mIsPanelPrepared = false;
    /**
     * Created lazily by getStaticHandler; all timed open and close runnables are posted here, so
     * one removeCallbacksAndMessages(null) drops them all.
     */
    protected Utils.StaticHandler mStaticHandler;
    protected IOnPanelViewEventListener mIOnPanelViewEventListener;
    protected String mLegacyBtnCloseUrl = null;
    protected String mLegacyBtnOpenUrl = null;
    protected String mLegacyBtnOpenSponsoredUrl = null;
    protected String mBtnCloseBgUrl = null;
    protected String mBtnCloseFrgUrl = null;
    protected String mBtnOpenBgUrl = null;
    protected String mBtnOpenFrgUrl = null;
    /**
     * Fraction of the shorter screen side used as the handle size; 0 hides the handle.
     */
    protected float mBtnScaleSize = 0.15f;
    protected int mPanelBgColor = Color.WHITE;
    protected RelativeLayout mBottomBarContainer;

    protected String mLabelText = "";
    protected int mLabelColor = Color.BLACK;
    /**
     * Millisecond timestamp of the last touch that cleared the handler, compared in
     * onInterceptTouchEvent.
     */
    private long mLastInterceptTS = 0;
    protected JSONObject mWidgetProperties;
    protected TextView mPoweredByTextView;
    public AssetView mParentalLockButton;
    public AssetView mAboutDorlebexButton;
    public OneItemFamilyView mOneItemFamilyView;
    private static final String PANEL_SHARED_PREFERENCES = "panel_shared_pref";
    private static final String FIRST_TIME_LAST_LAUNCH_KEY = "fistTimeLastLounch";
    /**
     * Milliseconds per hour, 3,600,000.
     */
    private static final int TIME_MULT_FACTOR = 1000 * 60 * 60;

    /**
     * Set when the parental lock dialog opens and cleared only when it closes, so further taps on
     * the lock button are ignored while it is up.
     */
    protected boolean mIsClicksBlocked;

    /**
     * The three auto-open settings stay at -1 when absent. The delay and period are in seconds,
     * the repeat window in hours. A negative delay disables the automatic open, and a period of
     * zero or less schedules no automatic close.
     */
    protected float mFirstLaunchOpenPeriod = -1;
    protected float mFirstLaunchOpenRepeatTimeFrame = -1;
    protected float mFirstLaunchStartDelay = -1;
    protected String mStyleId = null;

    protected SharedPreferences mSharedPreferences;

    /**
     * Stays null unless prepareProperties builds it; the handle click checks for null before
     * loading.
     */
    protected LocalIntrst mInterstitial;

    /**
     * Order matters: prepareProperties must fill the fields initView reads, such as the handle
     * scale, label text and colors. A null widgetProperties makes prepareProperties throw
     * NullPointerException.
     */
    public AbstractPanelView(Context context, JSONObject widgetProperties) {
        super(context);
        mWidgetProperties = widgetProperties;
        prepareProperties();
        initView();
    }

    protected void prepareProperties() {

        // The null fallback means absent keys leave the style id and the image URL fields null.
        mStyleId = mWidgetProperties.optString("style_id", null);

        mLegacyBtnCloseUrl = mWidgetProperties.optString("btnClosedUrl", null);
        mLegacyBtnOpenUrl = mWidgetProperties.optString("btnOpenedUrl", null);
        mLegacyBtnOpenSponsoredUrl = mWidgetProperties.optString("btnOpenDefaultSponsoredUrl", null);
        // optDouble returns the fallback for a missing or non-numeric value, so the default handle
        // scale is 0.15.
        mBtnScaleSize = (float) mWidgetProperties.optDouble("btnScaleSize", 0.15f);
        mLabelText = mWidgetProperties.optString("labelText", "");

        mFirstLaunchOpenPeriod = (float) mWidgetProperties.optDouble("flOpenPeriodSec", -1);
        mFirstLaunchStartDelay = (float) mWidgetProperties.optDouble("flOpenStartDelaySec", -1);
        mFirstLaunchOpenRepeatTimeFrame = (float) mWidgetProperties.optDouble("flOpenEveryXhoursTF", -1);

        mBtnCloseBgUrl = mWidgetProperties.optString("panelCloseButtonBgImageURL", null);
        mBtnCloseFrgUrl = mWidgetProperties.optString("panelCloseButtonFrgImageURL", null);
        mBtnOpenBgUrl = mWidgetProperties.optString("panelOpenButtonBgImageURL", null);
        mBtnOpenFrgUrl = mWidgetProperties.optString("panelOpenButtonFrgImageURL", null);


        // Color.parseColor throws IllegalArgumentException on an unparseable string; each catch
        // falls back to the same color as its default string.
        try {
            mPanelBgColor = Color.parseColor(mWidgetProperties.optString("panelBgClr", "#FFFFFF"));
        } catch (Exception e) {
            mPanelBgColor = Color.WHITE;
        }
        try {
            mLabelColor = Color.parseColor(mWidgetProperties.optString("labelColor", "#000000"));
        } catch (Exception e) {
            mLabelColor = Color.BLACK;
        }

        // These preferences hold the last automatic-open time that openPanelForDefinedAmountOfTime
        // reads and writes.
        mSharedPreferences = getContext().getSharedPreferences(PANEL_SHARED_PREFERENCES, Context.MODE_PRIVATE);


        // The interstitial is built only when the flag is exactly 1 and the view was created with
        // an Activity context, which the LocalIntrst constructor needs. Otherwise mInterstitial
        // stays null.
        int launchInterOnOpen = mWidgetProperties.optInt("lounchInterstitialOnOpen", 0);
        if (launchInterOnOpen == 1) {
            Context context = getContext();
            if (context != null && context instanceof Activity) {
                if (mInterstitial == null)
                    mInterstitial = new LocalIntrst((Activity) context, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
            } else {
                SDKLogger.printErrorLog("Context is null or not an Activity");

            }
        }
    }

    /**
     * Each step builds on earlier ones. The container must exist before the handle and inner view
     * are added to it, and the bottom bar goes into the inner container. The subclass rules
     * position the views made so far, and the loader must exist before preparePanel's layout
     * callback starts a load.
     */
    protected void initView() {

        initPanelContainer();
        initPanelHandleBtn();
        initInnerPanelView();
        initBottomBar();
        initPanelViewsRules();
        initContentLogicLoader();
        preparePanel();
    }


    /**
     * Nesting is this view, then mContainer, then the inner content container and the handle side
     * by side.
     */
    private void initPanelContainer() {
        mContainer = new RelativeLayout(getContext());
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        mContainer.setId(Utils.generateViewId());
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Called before mContainer is added, so any view the subclass adds to this layout here
        // comes earlier in child order and is drawn beneath the container.
        initShadowView();
        LayoutParams panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mContainer, panelParams);

        mInnerContainer = new RelativeLayout(getContext());
        mInnerContainer.setId(Utils.generateViewId());
        mInnerContainer.setBackgroundColor(Color.WHITE);
        LayoutParams innerContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mContainer.addView(mInnerContainer, innerContainerParams);
        // The listener makes the inner container clickable, so taps on empty panel areas are
        // consumed instead of reaching views behind the panel.
        mInnerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        // No click sound for those swallowed taps.
        mInnerContainer.setSoundEffectsEnabled(false);
    }

    private void initPanelHandleBtn() {
        Point screenSize = Utils.getScreenSize(getContext());
        // On a 1080 by 1920 screen with the default 0.15 the handle is 1080 × 0.15 = 162 px, the
        // same in either orientation.
        int panelHandleSize = (int) (Math.min(screenSize.x, screenSize.y) * mBtnScaleSize);

        mPanelHandle = new PanelHandle(getContext(), mPanelType, panelHandleSize, new PanelHandle.IOnPanelHandleClickListener() {
            @Override
            public void onHandleClick() {
                toggleAnimation();

                // The state flips only when an animation ends, so right after toggleAnimation a
                // CLOSED state means the panel was closed when tapped; the interstitial is then
                // loaded as it opens.
                if (mPanelState == PanelViewState.CLOSED && mWidgetProperties != null) {
                    int launchInterOnOpen = mWidgetProperties.optInt("lounchInterstitialOnOpen", 0);
                    if (launchInterOnOpen == 1 && mInterstitial != null) {
                        mInterstitial.loadAd();
                    }
                }
            }
        });

        // A zero scale gives a zero-sized handle, which is removed from layout;
        // setPanelConfiguration keeps it hidden.
        if (mBtnScaleSize == 0)
            mPanelHandle.setVisibility(View.GONE);

        mPanelHandle.setId(Utils.generateViewId());
        LayoutParams panelHandleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mContainer.addView(mPanelHandle, panelHandleParams);
    }

    protected void initBottomBar() {
        mBottomBarContainer = new RelativeLayout(getContext());
        mBottomBarContainer.setId(Utils.generateViewId());

        // The bar spans the inner container's width, with 3 dp margins on the left, right and
        // bottom.
        LayoutParams bottomBarContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int bottomBarMargin = Utils.dpTOpx(getContext(), 3);
        bottomBarContainerParams.setMargins(bottomBarMargin, 0, bottomBarMargin, bottomBarMargin);
        mInnerContainer.addView(mBottomBarContainer, bottomBarContainerParams);

        // Both buttons are created before the label because the label's layout rules refer to
        // their ids.
        initParentalLockButton();
        initAboutDorlebexButton();

        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        // The icons are 70 units scaled for the screen; a scale factor of 1.5 gives 105 px.
        // Changing the stored params object after addView takes effect at the next layout pass.
        int bottomIconSize = (int) (70f * scaleFactor);

        LayoutParams parentalLockParams = (LayoutParams) mParentalLockButton.getLayoutParams();
        parentalLockParams.width = bottomIconSize;
        parentalLockParams.height = bottomIconSize;


        LayoutParams dorlebexParams = (LayoutParams) mAboutDorlebexButton.getLayoutParams();
        dorlebexParams.width = bottomIconSize;
        dorlebexParams.height = bottomIconSize;


        // ========== PoweredBy ============//

        mPoweredByTextView = new TextView(getContext());
        mPoweredByTextView.setText(mLabelText);
        mPoweredByTextView.setTextColor(mLabelColor);
        mPoweredByTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // One line only; long label text is cut with an ellipsis at the end.
        mPoweredByTextView.setLines(1);
        mPoweredByTextView.setEllipsize(TextUtils.TruncateAt.END);
        mPoweredByTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mPoweredByTextView.setShadowLayer(3, 2, 2, Color.parseColor("#44000000"));


        //==============================  rules
        LayoutParams poweredByParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label fills the space between the about button on the left and the lock button on
        // the right, sharing the about button's bottom edge.
        poweredByParams.addRule(RelativeLayout.ALIGN_BOTTOM, mAboutDorlebexButton.getId());
        poweredByParams.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());
        poweredByParams.addRule(RelativeLayout.RIGHT_OF, mAboutDorlebexButton.getId());
        poweredByParams.setMargins(Utils.dpTOpx(getContext(), 3), 0, Utils.dpTOpx(getContext(), 4), 0);
        mBottomBarContainer.addView(mPoweredByTextView, poweredByParams);


    }

    private void initParentalLockButton() {
        mParentalLockButton = new AssetView(getContext());
        mParentalLockButton.setId(Utils.generateViewId());
        mParentalLockButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mParentalLockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps are ignored while a dialog from an earlier tap is still open.
                if (mIsClicksBlocked) {
                    return;
                }
                GenAnimator.clickItemAnimation(view, 80, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        // Blocks further taps until onCloseDialog clears the flag.
                        mIsClicksBlocked = true;
                        ParentalLockDialog.startParentalDialog(getContext(), false, .5f, .5f, new ParentalLockDialog.IOnParentalDialogListener() {
                            @Override
                            public void onCloseDialog() {

                                // The icon is re-read from the stored lock state rather than
                                // tracked here, so it matches whatever the dialog changed.
                                boolean parentalLockActive = ParentalLockDialog.isParentalLockActive(getContext());
                                setParentalLockIconState(parentalLockActive);

                                mIsClicksBlocked = false;
                            }

                            @Override
                            public void onInputPass(boolean enablePressed) {
                                // A passed input can change the lock, so the icon updates at once,
                                // while taps stay blocked until the dialog closes.
                                boolean parentalLockActive = ParentalLockDialog.isParentalLockActive(getContext());
                                setParentalLockIconState(parentalLockActive);
                            }
                        });
                    }
                });
            }
        });
        mParentalLockButton.setId(Utils.generateViewId());

        LayoutParams parentalLockButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The lock button sits at the bar's right edge, vertically centered.
        parentalLockButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parentalLockButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBottomBarContainer.addView(mParentalLockButton, parentalLockButtonParams);
        // The icon shows the current lock state from the moment the button is built.
        setParentalLockIconState(ParentalLockDialog.isParentalLockActive(getContext()));
    }

    private void initAboutDorlebexButton() {
        mAboutDorlebexButton = new AssetView(getContext());
        mAboutDorlebexButton.setId(Utils.generateViewId());
        mAboutDorlebexButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAboutDorlebexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GenAnimator.clickItemAnimation(v, 80, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        // The dialog gets half of each screen dimension that ScreenUtils reports
                        // for true and false, passed as the width and height pair.
                        int dialogWidth = (int) (ScreenUtils.getScreenSize(getContext(), true) * .5f);
                        int dialogHeight = (int) (ScreenUtils.getScreenSize(getContext(), false) * .5f);

                        AboutDorlebexDialog dialog = new AboutDorlebexDialog(getContext(), new int[]{dialogWidth, dialogHeight});
                        dialog.openDialog();
                    }
                });
            }
        });
        mAboutDorlebexButton.setId(Utils.generateViewId());

        LayoutParams dorlebexParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dorlebexParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dorlebexParams.setMargins(Utils.dpTOpx(getContext(), 1), 0, 0, 0);
        mBottomBarContainer.addView(mAboutDorlebexButton, dorlebexParams);

        // The about icon comes from the local asset file resolved for the dorlebexIcon property.
        mAboutDorlebexButton.loadAsset(AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("dorlebexIcon")), null);
    }


    protected abstract void initPanelViewsRules();

    protected void initContentLogicLoader() {
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData offersObject) {

                // This hook runs for every data result, including one with nothing to show, before
                // the content is examined; failures and no-offer results go to the other hooks
                // instead.
                onContentDataLoadEnded();

                // Only a result with content replaces what is shown; a null or empty result leaves
                // the previous items and panel contents untouched.
                if (offersObject != null && offersObject.isHasContentToShow()) {
                    // Stored panel cookie data with widget lifetime is reset each time new content
                    // is shown.
                    SdkCookieManager.resetStorage(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), StorageLife.WIDGET);
                    mContentItems.clear();
                    clearPanelContent();
                    mContentItems.addAll(offersObject.getContentDataItems());
                    setContentAndRefresh(mContentItems);
                    // The handle is prepared on the first load with content; later loads only swap
                    // the items.
                    if (!mIsPanelPrepared) {
                        prepareHandle(null);
                    }
                }
            }

            @Override
            public void onLoadContentFailed() {
                onContentDataLoadFailed();
            }

            @Override
            public void onNoContentOffers() {
                onNoOffers();
            }
        });
    }

    /**
     * Picks the lock or unlock image from the widget properties, so callers only pass the current
     * lock state.
     */
    private void setParentalLockIconState(boolean isLocked) {
        if (isLocked) {
            mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("btnLockUrl")), null);
        } else {
            mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("btnUnlockUrl")), null);
        }
    }

    protected abstract void initShadowView();

    protected abstract void initInnerPanelView();

    public void setPanelColor(int color) {
        //a transparent color keeps the current panel color
        if (color != 0) {
            mPanelBgColor = color;
        }

        // The null checks let this run before or after the views exist. preparePanel calls it with
        // the parsed color, replacing the white set in initPanelContainer.
        if (mInnerContainer != null) {
            mInnerContainer.setBackgroundColor(mPanelBgColor);
        }

        if (mPanelHandle != null) {
            mPanelHandle.setBaseColor(mPanelBgColor);
        }
    }


    /**
     * Any state other than OPEN takes the open branch; each called method rejects the toggle
     * itself if an animation is still running.
     */
    private void toggleAnimation() {
        if (mPanelState == PanelViewState.OPEN) {
            collapsePanelView();
        } else {
            expandPanelViewInternal(true);
        }

    }

    public void collapsePanelView() {
        // Rejected when the SDK isn't initialised, an animation is running, the panel is already
        // closed or there is no container.
        if (!DorlebexSDK.isInitialised() || mIsAnimationRunning || mPanelState == PanelViewState.CLOSED || mContainer == null) {
            return;
        }

        mIsAnimationRunning = true;
        GenAnimator.closePanelView(mContainer, 200, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                GenAnimator.animateHandleClose(mPanelHandle, null);
                onContentDataLoadStarted();
                // A fresh load starts as the panel begins closing, so new content can be in place
                // by the next open; the result arrives through the loader callback.
                mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state only becomes CLOSED when the animation ends. Until then mPanelState
                // stays OPEN, and a second collapse is rejected by the animation flag.
                mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
                mIsAnimationRunning = false;
                // The subclass hook runs while mPanelState still reads OPEN; the listener is told
                // only after the state is CLOSED.
                onCollapsePanelAnimationEnded();
                mPanelState = PanelViewState.CLOSED;
                if (mIOnPanelViewEventListener != null) {
                    mIOnPanelViewEventListener.onPanelViewCollapsed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Outside callers are logged as user opens, like a handle tap; only the timed auto-open passes
     * false.
     */
    public void expandPanelView() {
        if (!DorlebexSDK.isInitialised())
            return;
        expandPanelViewInternal(true);
    }

    private void expandPanelViewInternal(boolean isUserInteraction) {
        // A panel that is not VISIBLE never opens, and calls while opening or already open are
        // ignored.
        if (mIsAnimationRunning || mPanelState == PanelViewState.OPEN || getVisibility() != View.VISIBLE) {
            return;
        }

        // Open Type is "1" for a user open and "0" for the timed open. Panel Type is mPanelType's
        // ordinal, so it depends on PANEL_TYPE's declaration order.
        Event event = new Event();
        if (isUserInteraction) {
            event.addParameterToJsonObject("Open Type", "1");
        } else {
            event.addParameterToJsonObject("Open Type", "0");
        }
        event.addParameterToJsonObject("Panel Type", mPanelType.ordinal());

        EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, EventManager.LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Widget View", "Panel View");
        // The lock may have changed since the panel last opened, so the icon is re-read before it
        // shows.
        setParentalLockIconState(ParentalLockDialog.isParentalLockActive(getContext()));

        // The event is logged even when there is no container to animate.
        if (mContainer == null) {
            return;
        }
        mIsAnimationRunning = true;
        GenAnimator.openPanelView(mContainer, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The handle switches to its opened look when opening starts, while collapse
                // switches it back only at the end.
                mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.OPENED);
                GenAnimator.animateHandleOpen(mPanelHandle, null);
                onExpandPanelAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimationRunning = false;
                mPanelState = PanelViewState.OPEN;
                if (mIOnPanelViewEventListener != null) {
                    mIOnPanelViewEventListener.onPanelViewExpanded();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Ignored until the SDK is initialised. The new type is stored before resetPanelState so the
     * subclass rules and the snap-close use it.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        if (!DorlebexSDK.isInitialised())
            return;

        mPanelType = panelType;
        mHandlePosition = handlePosition;
        mPanelHandle.setPanelType(panelType);
        resetPanelState();
        // NONE uses INVISIBLE, so the handle keeps its space in the layout; re-showing respects a
        // zero scale, which keeps the handle hidden.
        if (mHandlePosition == HANDLE_POSITION.NONE) {
            mPanelHandle.setVisibility(View.INVISIBLE);
        } else {
            if (mBtnScaleSize != 0) {
                mPanelHandle.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reapplies the subclass layout rules for the current type. A prepared, closed panel is then
     * closed again with zero duration under that type and raised above its siblings.
     */
    private void resetPanelState() {
        initPanelViewsRules();
        if (mIsPanelPrepared && mPanelState == PanelViewState.CLOSED) {
            GenAnimator.closePanelView(mContainer, 0, mInnerContainer, mPanelType, null);
            requestFocus();
            bringToFront();
        }
    }

    public abstract void setPanelEnabled(boolean enable);

    public void setOnPanelViewEventListener(IOnPanelViewEventListener listener) {
        mIOnPanelViewEventListener = listener;
    }

    public PanelViewState getPanelViewState() {
        return mPanelState;
    }

    /**
     * The only two states; transitions in progress are tracked by mIsAnimationRunning instead.
     */
    public enum PanelViewState {OPEN, CLOSED}

    protected abstract void onContentDataLoadStarted();

    protected abstract void onContentDataLoadEnded();

    protected abstract void onContentDataLoadFailed();

    protected abstract void onNoOffers();

    protected abstract void clearPanelContent();

    protected abstract void setContentAndRefresh(ArrayList<ContentItem> contentItems);

    protected abstract void onExpandPanelAnimationStarted();

    protected abstract void onCollapsePanelAnimationEnded();

    /**
     * Drops pending auto-open and auto-close runnables so none runs after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        getStaticHandler().removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the panel cancels pending timed runnables, so a delayed auto-open cannot fire
        // while it is hidden.
        if (DorlebexSDK.isInitialised() && !isInEditMode() && visibility != View.VISIBLE) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                getStaticHandler().removeCallbacksAndMessages(null);
            }
        }

        mAllowClickHandling = true;

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Tracks window focus: false while another window, such as a dialog, holds it.
        if (hasWindowFocus) {
            mAllowClickHandling = true;
        } else {
            mAllowClickHandling = false;
        }
    }

    /**
     * Resolves the seven configured image URLs to local asset files and hands them to the handle;
     * everything after that happens in the handle's prepared callback.
     */
    private void prepareHandle(String url) {
        LocalAssetHelper localAssetHelper = new LocalAssetHelper();

        localAssetHelper.legacyBtnCloseAsset = AssetUtil.getAssetFile(getContext(), mLegacyBtnCloseUrl);
        localAssetHelper.legacyBtnOpenAsset = AssetUtil.getAssetFile(getContext(), mLegacyBtnOpenUrl);
        localAssetHelper.legacyBtnDefaultOpenSponsoredAsset = AssetUtil.getAssetFile(getContext(), mLegacyBtnOpenSponsoredUrl);

        localAssetHelper.openBtnAssetBg = AssetUtil.getAssetFile(getContext(), mBtnOpenBgUrl);
        localAssetHelper.openBtnAssetFrg = AssetUtil.getAssetFile(getContext(), mBtnOpenFrgUrl);

        localAssetHelper.closeBtnAssetBg = AssetUtil.getAssetFile(getContext(), mBtnCloseBgUrl);
        localAssetHelper.closeBtnAssetFrg = AssetUtil.getAssetFile(getContext(), mBtnCloseFrgUrl);

        mPanelHandle.loadAssets(localAssetHelper, new PanelHandle.IonPanelHandlePreparedListener() {
            @Override
            public void onPanelPrepared() {
                // Marking the panel prepared here stops later content loads from preparing the
                // handle again.
                mIsPanelPrepared = true;
                // The handle grows in over 350 ms with no start delay.
                GenAnimator.playGrowAnimation(mPanelHandle, 350, 0, null, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
                        requestFocus();
                        bringToFront();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This clears the flag preparePanel set, so expand and collapse work from
                        // here on.
                        mIsAnimationRunning = false;
                        requestFocus();
                        bringToFront();
                        mPanelState = PanelViewState.CLOSED;

                        // The timed auto-open is scheduled only if the panel is visible when the
                        // handle finishes growing.
                        if (getVisibility() == VISIBLE) {
                            openPanelForDefinedAmountOfTime();
                        }

                        if (mIOnPanelViewEventListener != null) {
                            mIOnPanelViewEventListener.onPanelReady();
                        }

                        EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, EventManager.LOG_CRITICAL_LEVEL, "SDK", "Button View", "Panel Button View");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });

    }

    /**
     * Sets up the chain: after the first layout the panel snaps closed, then content loads.
     * mIsAnimationRunning stays true from here until the handle's grow animation ends.
     */
    private void preparePanel() {
        setPanelColor(mPanelBgColor);
        mPanelState = PanelViewState.CLOSED;
        mIsAnimationRunning = true;
        // Deferred until global layout finishes, so the views have been measured when the close
        // runs.
        Utils.setOnGlobalLayoutFinishListener(this, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                // A zero duration puts the panel in its closed position at once.
                GenAnimator.closePanelView(mContainer, 0, mInnerContainer, mPanelType, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        GenAnimator.animateHandleClose(mPanelHandle, null);
                        requestFocus();
                        bringToFront();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Any content is cleared before the first load, so nothing stale shows
                        // until a result arrives.
                        clearPanelContent();
                        onContentDataLoadStarted();
                        mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });


    }

    /**
     * The last auto-open time is read once, here, so the check after the delay compares against
     * the value stored before this scheduling.
     */
    private void openPanelForDefinedAmountOfTime() {
        final long lastLaunchTime = mSharedPreferences.getLong(FIRST_TIME_LAST_LAUNCH_KEY, -1);

        // A delay of 2.5 s posts the check after 2500 ms; with a repeat window of 0.5 hours a new
        // auto-open needs 1,800,000 ms since the stored time.
        if (mFirstLaunchStartDelay >= 0 && getVisibility() == VISIBLE) {
            getStaticHandler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The repeat window is in hours and is converted with TIME_MULT_FACTOR; for
                    // example, 24 becomes 86,400,000 ms. A value of -1 for the window, or no
                    // stored launch time, skips the time comparison entirely; else the panel opens
                    // again once the window since the last automatic open has passed.
                    if (mFirstLaunchOpenRepeatTimeFrame == -1 || lastLaunchTime == -1 || (lastLaunchTime + (mFirstLaunchOpenRepeatTimeFrame * TIME_MULT_FACTOR)) <= System.currentTimeMillis()) {


                        // This counts as a non-user open; the current time is then saved so the
                        // next repeat window starts now.
                        expandPanelViewInternal(false);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putLong(FIRST_TIME_LAST_LAUNCH_KEY, System.currentTimeMillis());
                        editor.apply();


                        // A period of 10 s schedules the collapse after 10000 ms; a touch on the
                        // panel before then cancels it through onInterceptTouchEvent, leaving the
                        // panel open.
                        if (mFirstLaunchOpenPeriod > 0) {
                            getStaticHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    collapsePanelView();
                                }
                            }, (long) (mFirstLaunchOpenPeriod * 1000));
                        }
                    }
                }
            }, (long) (mFirstLaunchStartDelay * 1000));
        }
    }

    /**
     * Bound to the main looper, so every posted open and close runs on the UI thread.
     */
    protected Utils.StaticHandler getStaticHandler() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper());
        }
        return mStaticHandler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // a touch cancels pending timed open/close callbacks, at most once per second
        if (System.currentTimeMillis() - mLastInterceptTS > 1000) {
            mLastInterceptTS = System.currentTimeMillis();
            getStaticHandler().removeCallbacksAndMessages(null);
        }
        // Cancelling does not consume the touch; interception is left to the RelativeLayout
        // default.
        return super.onInterceptTouchEvent(ev);
    }
}
