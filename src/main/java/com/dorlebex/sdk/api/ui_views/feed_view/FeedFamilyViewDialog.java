/*
 * Builds a full-screen, non-cancelable dialog that shows a feed of content items in a paged view.
 * Around it sit a header GIF, next and previous arrows, exit, about and parental-lock buttons and
 * a label, all styled from one JSON object. The constructor builds every view and starts loading
 * each image asset. Each load callback calls openDialog, which shows the dialog only once
 * getIsCanOpen finds every asset loaded, then plays a grow animation and logs an open event. Items
 * arrive later through setContentData, which hides the loading indicator. The flags
 * mAllowClickHandling, gifReady and mIsWaitingToOpen are shared by the callbacks and reset on
 * close and detach.
 */
package com.dorlebex.sdk.api.ui_views.feed_view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnWidgetStateListener;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.io.File;

import org.json.JSONObject;

/**
 * Dialog subclass that owns its whole view tree. Its visibility is driven by asset-load callbacks,
 * not by a single explicit show call from the caller.
 */
public class FeedFamilyViewDialog extends BaseDialog {

    public static final String TAG = "FeedFamilyViewDialog";

    private ContentData mContentData;

    /**
     * The paged item view that holds the content items. It is created in initFamilyOneItemView
     * before any other child of mViewContainer, because the loading view and the layout steps read
     * its id and params.
     */
    public OneItemFamilyView mOneItemFamilyView;

    /**
     * mRootView fills the window and holds the corner buttons and label. mViewContainer is a
     * centred square inside it that holds the pager, header animation and arrows.
     */
    private RelativeLayout mRootView;
    private RelativeLayout mViewContainer;
    private LoadingProgressView mLoadingProgressView;

    private AssetView mExitButton;
    /**
     * Read at click time inside the exit button's animation callback, so a listener set after
     * construction still takes effect; while null, the click only animates.
     */
    private View.OnClickListener mCloseBtnClickListener = null;

    private AssetView mAboutButton;
    private AssetView mParentalLockButton;

    private AssetView mAnimation;

    private AssetView mNextButton;
    private AssetView mPreviousButton;

    private IOnFeedViewEventListener mOnFeedViewEventListener;

    /**
     * Gate for content-item clicks. It is cleared when a click starts and set again by
     * onRestoreClick, by window visibility changes and by regaining focus, so only one item click
     * is handled at a time.
     */
    private boolean mAllowClickHandling = true;

    /**
     * Only chooses the "Open Type" parameter logged in openDialog: "0" when true, "1" when false.
     */
    private boolean mIsAutomaticInvocation = false;

    /**
     * optString returns an empty string, not null, when "style_id" is absent, so downstream calls
     * always receive a non-null id.
     */
    private String mStyleId = null;

    protected JSONObject mProperties;

    private int assetsCnt = 0;

    /**
     * Set only by the header animation's load callback and cleared on close and detach;
     * getIsCanOpen requires it, so the dialog cannot open before that callback has run.
     */
    private boolean gifReady = false;

    private boolean dataSet = false;

    public FeedFamilyViewDialog(Context context, IOnFeedViewEventListener onFeedViewEventListener,
                                boolean isAutomaticInvocation, JSONObject styleJsonObject) {
        // A translucent fullscreen theme without a title bar lets the root view's semi-transparent
        // background cover the screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);
        // Back-press cancel and outside-touch cancel are both off at first; setWidgetStateListener
        // later ties cancelability to the widget's enabled state.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mContentData = null;
        mProperties = styleJsonObject;
        // styleJsonObject must be non-null; it is dereferenced here and stored as mProperties,
        // which every init method reads.
        mStyleId = styleJsonObject.optString("style_id");

        mIsAutomaticInvocation = isAutomaticInvocation;

        mOnFeedViewEventListener = onFeedViewEventListener;

        // All views are built in the constructor, so asset loading and the automatic open attempt
        // start as soon as the object exists.
        initDialog();
    }

    /**
     * Order matters here. The root and container must exist before any child is added, and the
     * item view must exist before the loading view aligns to its id. The about and parental-lock
     * buttons must have ids before the label positions itself between them.
     * applyViewContainerParams must run before the other apply steps, because they size their
     * views from the container's layout width.
     */
    private void initDialog() {
        initRootView();
        initFamilyOneItemView();
        initLoadingProgressView();
        initNextAndPreviousButtons();
        initAnimation();
        initParentalLockButton();
        initAboutDorlebexButton();
        initExitButton();
        initDorlebexText();
        applyViewContainerParams();
        applyViewPagerLayoutParams();
        applyNextButtonLayoutParams();
        applyPreviousButtonLayoutParams();
        applyAnimationLayoutParams();
        applyLoadingViewLayoutParams();

        // The item view's own loading indicator is shown until setContentData supplies items and
        // hides it.
        mOneItemFamilyView.showLoadingProgressView(true);

    }

    /**
     * Builds the dialog's own spinner, hidden at first and centred by a wrapping LinearLayout. The
     * four ALIGN rules make that wrapper cover exactly the item view's bounds, so the spinner sits
     * over the pager.
     */
    private void initLoadingProgressView() {

        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(mLoadingProgressView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        lp.addRule(RelativeLayout.ALIGN_LEFT, mOneItemFamilyView.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, mOneItemFamilyView.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, mOneItemFamilyView.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mOneItemFamilyView.getId());

        this.mViewContainer.addView(linearLayout, lp);
    }

    /**
     * Makes mViewContainer a centred square. Its side is the screen size returned for the portrait
     * flag in portrait, or for the landscape flag in landscape, minus the status bar. Tablets also
     * subtract the navigation bar. Example: a phone in portrait where the first value is 1080 and
     * the status bar is 72 px gets a 1008 x 1008 container.
     */
    private void applyViewContainerParams() {
        int widthWhenPortrait = ScreenUtils.getScreenSize(getContext(), true);
        int heightWhenLandscape = ScreenUtils.getScreenSize(getContext(), false);

        // The zero size is only a placeholder; every branch below assigns the same value to width
        // and height.
        RelativeLayout.LayoutParams viewContainerLp = new RelativeLayout.LayoutParams(0, 0);
        viewContainerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (!ScreenUtils.getIsTablet(getContext())) {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                viewContainerLp.height = viewContainerLp.width =
                        widthWhenPortrait - ScreenUtils.getStatusBarHeight(getContext());
            } else {
                viewContainerLp.height = viewContainerLp.width =
                        heightWhenLandscape - ScreenUtils.getStatusBarHeight(getContext());
            }
        } else {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                viewContainerLp.height = viewContainerLp.width =
                        widthWhenPortrait - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils.getNavigationBarHeight(getContext());
            } else {
                viewContainerLp.height = viewContainerLp.width =
                        heightWhenLandscape - ScreenUtils.getStatusBarHeight(getContext()) - ScreenUtils.getNavigationBarHeight(getContext());
            }
        }

        mViewContainer.setLayoutParams(viewContainerLp);
    }

    /**
     * The spinner is a square at 35% of the container's smaller side, so on a 1008 px container
     * the size is (int) 352.8 = 352 px. It must run after applyViewContainerParams, since it reads
     * the width and height set there.
     */
    private void applyLoadingViewLayoutParams() {

        int size = (int) (Math.min(mViewContainer.getLayoutParams().width, mViewContainer.getLayoutParams().height) * 0.35f);
        mLoadingProgressView.setCircleWidthRelativeToSize(size);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        mLoadingProgressView.setLayoutParams(lp);

    }

    private void initDorlebexText() {
        // label shown between the about button and the parental lock button
        TextView tvPoweredByDorlebex = new TextView(getContext());
        tvPoweredByDorlebex.setGravity(Gravity.CENTER);

        // spTOpx gives pixels, so setTextSize is told the unit.
        float sizeInSpWhenTablet = Utils.spTOpx(getContext(), 10.0f);
        // Phones get a much smaller label than tablets; both values are already converted to
        // pixels.
        float sizeInSpWhenPhone = Utils.spTOpx(getContext(), 4.0f);

        float sizeInSp = ScreenUtils.getIsTablet(getContext())
                ? sizeInSpWhenTablet : sizeInSpWhenPhone;
        // COMPLEX_UNIT_PX stops setTextSize from scaling the already-converted value a second
        // time.
        tvPoweredByDorlebex.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInSp);

        int defTextMarginsMarginInPx = Utils.dpTOpx(getContext(), 5.0f);
        RelativeLayout.LayoutParams poweredByDorlebexTvLp = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        poweredByDorlebexTvLp.leftMargin = defTextMarginsMarginInPx;
        poweredByDorlebexTvLp.rightMargin = defTextMarginsMarginInPx;
        poweredByDorlebexTvLp.bottomMargin = defTextMarginsMarginInPx;

        // RIGHT_OF and LEFT_OF only use the ids of the about and parental-lock buttons, which is
        // why this runs after both are created in initDialog.
        poweredByDorlebexTvLp.addRule(RelativeLayout.RIGHT_OF, mAboutButton.getId());
        poweredByDorlebexTvLp.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());
        poweredByDorlebexTvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootView.addView(tvPoweredByDorlebex, poweredByDorlebexTvLp);

        // The text is set before the color is parsed. If "labelColor" is missing or malformed,
        // Color.parseColor throws, the label keeps the default text color and the error is only
        // logged.
        try {
            tvPoweredByDorlebex.setText(mProperties.optString("labelText"));
            tvPoweredByDorlebex.setTextColor(Color.parseColor(mProperties.optString("labelColor").trim()));
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load label: " + e.getMessage());
        }

    }

    /**
     * Builds both arrow buttons inside the view container. Each one is sized later by its apply
     * method, and each one calls openDialog when its image has loaded.
     */
    private void initNextAndPreviousButtons() {
        mNextButton = new AssetView(getContext());
        mNextButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mNextButton.setId(Utils.generateViewId());

        // optString returns an empty string for a missing key, so with no "nextBtnAnimation"
        // neither branch below matches and the button gets no click listener.
        String nextAnimationStr = mProperties.optString("nextBtnAnimation");

        if (nextAnimationStr != null) {
            if (nextAnimationStr.equals(GenAnimator.PRESS_LEFT)) {
                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Disabling the button during the press animation ignores repeat taps; the
                        // pager advances only when the animation ends, once per completed press.
                        mNextButton.setClickable(false);
                        GenAnimator.playPressLeftAnimation(mNextButton, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mNextButton.setClickable(true);
                                mOneItemFamilyView.nextPagerItem();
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

            } else if (nextAnimationStr.equals(GenAnimator.PRESS_IN_OUT)) {
                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mNextButton.setClickable(false);
                        // 150 is the duration passed to the press-in-out animation. As above,
                        // clickability is restored and the pager advanced only in onAnimationEnd.
                        GenAnimator.clickItemAnimation(mNextButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                mNextButton.setClickable(true);
                                mOneItemFamilyView.nextPagerItem();
                            }
                        });

                    }
                });
            }
        }

        // Added without layout params; applyNextButtonLayoutParams sets its size and position
        // after all views exist.
        this.mViewContainer.addView(mNextButton);
        mNextButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("nextBtn")), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean isLoaded) {
                // Called whether or not the load succeeded; openDialog itself checks getIsCanOpen,
                // so this only retries the open attempt.
                openDialog();
            }
        });

        // ------------------------

        mPreviousButton = new AssetView(getContext());
        mPreviousButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mPreviousButton.setId(Utils.generateViewId());

        String previousAnimationStr = mProperties.optString("previousBtnAnimation");

        // Mirrors the next button. It accepts PRESS_RIGHT or PRESS_IN_OUT and, on animation end,
        // moves the pager back with previousItem.
        if (previousAnimationStr != null) {
            if (previousAnimationStr.equals(GenAnimator.PRESS_RIGHT)) {
                mPreviousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPreviousButton.setClickable(false);
                        GenAnimator.playPressRightAnimation(mPreviousButton, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPreviousButton.setClickable(true);
                                mOneItemFamilyView.previousItem();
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
            } else if (previousAnimationStr.equals(GenAnimator.PRESS_IN_OUT)) {
                mPreviousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPreviousButton.setClickable(false);
                        GenAnimator.clickItemAnimation(mPreviousButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                mPreviousButton.setClickable(true);
                                mOneItemFamilyView.previousItem();
                            }
                        });

                    }
                });
            }
        }

        this.mViewContainer.addView(mPreviousButton);
        mPreviousButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("previousBtn")), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean isLoaded) {
                openDialog();
            }
        });

    }

    // constructing the animation layout from files
    private void initAnimation() {
        // FIT_XY stretches the header image to exactly the width and height set in
        // applyAnimationLayoutParams.
        mAnimation = new AssetView(getContext());
        mAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
        mAnimation.setId(Utils.generateViewId());

        this.mViewContainer.addView(mAnimation);
        mAnimation.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("animationUrl")), new AssetView.IOnAssetLoadedListener() {
            @Override
            public void onAssetLoaded(boolean isLoaded) {
                // gifReady is set even when isLoaded is false, so this flag records that the load
                // finished, not that it succeeded; getIsCanOpen also checks getIsAssetLoaded
                // separately.
                gifReady = true;
                openDialog();
            }
        });

    }

    // init for exit button
    private void initExitButton() {
        mExitButton = new AssetView(getContext());
        mExitButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mExitButton.setId(Utils.generateViewId());

        // Only PRESS_IN_OUT installs a click handler; any other value leaves the exit button
        // without one.
        String closeBtnAnimationStr = mProperties.optString("XBtnAnimation");

        if (closeBtnAnimationStr != null) {
            if (closeBtnAnimationStr.equals(GenAnimator.PRESS_IN_OUT)) {
                mExitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mExitButton.setClickable(false);
                        GenAnimator.clickItemAnimation(mExitButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                // The click is forwarded with a null View, so a close listener
                                // must not rely on its argument.
                                mExitButton.setClickable(true);
                                if (mCloseBtnClickListener != null) {
                                    mCloseBtnClickListener.onClick(null);
                                }
                            }
                        });

                    }
                });
            }
        }


        // Larger of the usable screen sides (without status and navigation bars) - base for button scaling
        final int largerUsableSide = Math.max((ScreenUtils.getScreenSize(getContext(), true) -
                        (ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext()))),
                (ScreenUtils.getScreenSize(getContext(), false) -
                        (ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext()))));

        File xBtnFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("xBtn"));
        // When the "xBtn" file is missing, the exit button is never added to the root or loaded,
        // so its getIsAssetLoaded result decides whether the dialog can still open.
        if (xBtnFile != null && xBtnFile.exists()) {

            // get width and height of image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image size into options without allocating a
            // bitmap.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(xBtnFile.getAbsolutePath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            float horizontalEdgeLengthRelativeToHorizontalScreenSize = 0.08f;
            // The target box is 8% of the larger usable side. Example: screen sizes 1080 and 1920
            // with 198 px of bars give max(882, 1722) = 1722, so the box is (int) 137.76 = 137 px
            // square before the aspect ratio is applied.
            int widthInPx = (int) (largerUsableSide * horizontalEdgeLengthRelativeToHorizontalScreenSize);
            int heightInPx = widthInPx;

            // keep aspect ratio
            int scaledDimensions[] = ScreenUtils.getScaledDimension(width, height, widthInPx, heightInPx);

            RelativeLayout.LayoutParams exitBtnLp = new RelativeLayout.LayoutParams(
                    scaledDimensions[0],
                    scaledDimensions[1]);

            // The exit button sits in the root's top-left corner, outside the square container.
            exitBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            exitBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mRootView.addView(mExitButton, exitBtnLp);

            mExitButton.loadAsset(xBtnFile, new AssetView.IOnAssetLoadedListener() {
                @Override
                public void onAssetLoaded(boolean isLoaded) {
                    openDialog();
                }
            });

        }

    }


    // root layout with the background color and the centered view container
    private void initRootView() {
        mRootView = new RelativeLayout(getContext());

        // The fallback color applies only when "bgRootColor" is absent. A present but malformed
        // value makes Color.parseColor throw here, and nothing in this method catches it.
        mRootView.setBackgroundColor(Color.parseColor(mProperties.optString("bgRootColor", "#CC261304")));
        ViewGroup.MarginLayoutParams rootViewParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The root is set as the dialog's content before any child is added, so later addView
        // calls attach straight into the window's view tree.
        setContentView(mRootView, rootViewParams);

        mViewContainer = new RelativeLayout(getContext());
        mRootView.addView(mViewContainer);

    }

    /**
     * Builds the bottom-right parental-lock button. It is sized from the "parentalLockActive"
     * image with the same 8%-of-larger-side rule as the exit button, and its image is then chosen
     * by updateLockIcon.
     */
    private void initParentalLockButton() {
        mParentalLockButton = new AssetView(getContext());
        mParentalLockButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mParentalLockButton.setId(Utils.generateViewId());

        String parentLockAnimationStr = mProperties.optString("parentalLockAnimation");

        if (parentLockAnimationStr != null) {
            if (parentLockAnimationStr.equals(GenAnimator.PRESS_IN_OUT)) {
                mParentalLockButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        mParentalLockButton.setClickable(false);
                        GenAnimator.clickItemAnimation(mParentalLockButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                mParentalLockButton.setClickable(true);
                                // The lock dialog is opened only after the press animation ends.
                                // Both its callbacks refresh the icon, so the button shows the
                                // lock state after the dialog closes or the passcode is checked.
                                ParentalLockDialog.startParentalDialog(getContext(), false, 0.5f, 0.5f, new ParentalLockDialog.IOnParentalDialogListener() {
                                    @Override
                                    public void onCloseDialog() {
                                        updateLockIcon();
                                    }

                                    @Override
                                    public void onInputPass(boolean isPassed) {
                                        updateLockIcon();
                                    }
                                });
                            }
                        });

                    }
                });
            }
        }

        int largerUsableSide = Math.max(ScreenUtils.getScreenSize(getContext(), true) - (ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext())), ScreenUtils.getScreenSize(getContext(), false) - (ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext())));
        File parentLockFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("parentalLockActive"));

        // Without the active-lock image file, the button is not added to the root and
        // updateLockIcon is not called from here.
        if (parentLockFile != null && parentLockFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(parentLockFile.getAbsolutePath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            float horizontalEdgeLengthRelativeToHorizontalScreenSize = 0.08f;
            int widthInPx = (int) (largerUsableSide * horizontalEdgeLengthRelativeToHorizontalScreenSize);
            int heightInPx = widthInPx;
            int[] scaledDimensions = ScreenUtils.getScaledDimension(width, height, widthInPx, heightInPx);
            RelativeLayout.LayoutParams parentalLockLp = new RelativeLayout.LayoutParams(scaledDimensions[0], scaledDimensions[1]);
            parentalLockLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parentalLockLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mRootView.addView(mParentalLockButton, parentalLockLp);
            updateLockIcon();
        }

    }

    /**
     * Loads the active or inactive lock image depending on
     * ParentalLockDialog.isParentalLockActive. Each load calls openDialog, which does nothing
     * further once the dialog is showing, because it checks !isShowing().
     */
    private void updateLockIcon() {
        try {

            if (ParentalLockDialog.isParentalLockActive(getContext())) {
                mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("parentalLockActive")), new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean isLoaded) {
                        openDialog();
                    }
                });

            } else {
                mParentalLockButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("parentalLockNotActive")), new AssetView.IOnAssetLoadedListener() {
                    @Override
                    public void onAssetLoaded(boolean isLoaded) {
                        openDialog();
                    }
                });

            }

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load parental lock image: " + e.getMessage());
        }


    }

    /**
     * Builds the bottom-left about button. Its box is 6% of the larger usable side, placed with
     * 10dp margins. A press-in-out click opens AboutDorlebexDialog.
     */
    private void initAboutDorlebexButton() {

        mAboutButton = new AssetView(getContext());
        mAboutButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAboutButton.setId(Utils.generateViewId());

        String aboutDorlebexAnimationStr = mProperties.optString("aboutDorlebexAnimation");

        if (aboutDorlebexAnimationStr != null) {
            if (aboutDorlebexAnimationStr.equals(GenAnimator.PRESS_IN_OUT)) {
                mAboutButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        mAboutButton.setClickable(false);
                        GenAnimator.clickItemAnimation(mAboutButton, 150, new GenAnimator.ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                mAboutButton.setClickable(true);
                                int widgetSize[] = new int[2];
                                // The about dialog gets half of each screen size value; with 1080
                                // and 1920 that is 540 and 960.
                                widgetSize[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f);
                                widgetSize[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f);
                                new AboutDorlebexDialog(getContext(), widgetSize).openDialog();
                            }
                        });

                    }
                });
            }
        }

        // Larger of the usable screen sides (without status and navigation bars) - base for button scaling
        final int largerUsableSide = Math.max((ScreenUtils.getScreenSize(getContext(), true) -
                        (ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext()))),
                (ScreenUtils.getScreenSize(getContext(), false) -
                        (ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.getNavigationBarHeight(getContext()))));

        File aboutDorlebexLogoFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("aboutDorlebex"));

        if (aboutDorlebexLogoFile != null && aboutDorlebexLogoFile.exists()) {

            // get margins of about dorlebex logo
            int xyPaddingsOfAboutDorlebexLogo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10.0f,
                    getContext().getResources().getDisplayMetrics());
            // get width and height of image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(aboutDorlebexLogoFile.getAbsolutePath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            float horizontalEdgeLengthRelativeToHorizontalScreenSize = 0.06f;
            // With a 1722 px larger usable side, 6% gives (int) 103.32 = 103 px as the square
            // bound passed to getScaledDimension.
            int widthInPx = (int) (largerUsableSide * horizontalEdgeLengthRelativeToHorizontalScreenSize);
            int heightInPx = widthInPx;

            // keep aspect ratio
            int scaledDimensions[] = ScreenUtils.getScaledDimension(width, height, widthInPx, heightInPx);
            RelativeLayout.LayoutParams aboutBtnLp = new RelativeLayout.LayoutParams(
                    scaledDimensions[0],
                    scaledDimensions[1]);
            aboutBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            aboutBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            aboutBtnLp.leftMargin = xyPaddingsOfAboutDorlebexLogo;
            aboutBtnLp.bottomMargin = xyPaddingsOfAboutDorlebexLogo;

            mRootView.addView(mAboutButton, aboutBtnLp);
            mAboutButton.loadAsset(AssetUtil.getAssetFile(getContext(), mProperties.optString("aboutDorlebex")),
                    new AssetView.IOnAssetLoadedListener() {
                        @Override
                        public void onAssetLoaded(boolean isLoaded) {
                            openDialog();
                        }
                    });
        }

    }

    /**
     * Creates the paged item view and connects its callbacks. Action events pause or resume the
     * header GIF, redraw requests raise the container, item clicks go to ContentExecutionHandler,
     * and widget state toggles the surrounding buttons.
     */
    private void initFamilyOneItemView() {

        mOneItemFamilyView = new OneItemFamilyView(getContext(),
                WidgetType.WIDGET_TYPE_FEED.getStringValue(), mStyleId, mProperties, new OneItemFamilyView.IOnOneItemActionListener() {
            @Override
            public void onAction(OneItemFamilyView.OneItemAction action) {
                switch (action) {
                    case STOP_ANY_ANIMATION:
                        // mAnimation is created later in initDialog, so these actions assume the
                        // item view reports them only after construction has finished.
                        mAnimation.stopGifAnim();
                        break;

                    case RESTART_ANY_ANIMATION:
                        mAnimation.startGifAnim();
                        break;

                    default:
                        break;

                }
            }
        });

        mOneItemFamilyView.setOnRefreshDrawRequestListener(new OneItemFamilyView.IOnRefreshListener() {
            @Override
            public void onRefreshDrawRequest() {
                mViewContainer.requestFocus();
                // bringToFront raises the container above the root's other children, such as the
                // corner buttons and label, when the item view asks for a redraw.
                mViewContainer.bringToFront();
            }
        });

        mOneItemFamilyView.setId(Utils.generateViewId());
        // These WRAP_CONTENT params only attach the view; applyViewPagerLayoutParams later
        // replaces them with a fixed size anchored to the container's bottom.
        RelativeLayout.LayoutParams oneItemViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int headerMargin = Utils.dpTOpx(getContext(), 2);

        oneItemViewLayoutParams.setMargins(0, headerMargin, 0, Utils.dpTOpx(getContext(), -2));
        mViewContainer.addView(mOneItemFamilyView, oneItemViewLayoutParams);

        mOneItemFamilyView.setViewPagerItemClickListener(new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(ContentItem contentItem, int adapterPosition) {

                // When a click is already being handled, the new one is dropped rather than
                // queued. The gate also reopens on focus regain and on visibility change, in case
                // onRestoreClick is never called.
                if (mAllowClickHandling) {
                    // block handling of further clicks until this one is done
                    mAllowClickHandling = false;

                    // release the lock when the click handling is restored
                    ContentExecutionHandler.handleContentItemClick(getContext(), contentItem,
                            WidgetType.WIDGET_TYPE_FEED.getStringValue(), mStyleId, adapterPosition, true, new ContentExecutionHandler.IOnHandleClickListener() {
                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });
                }

            }
        });

        mOneItemFamilyView.setOneItemEnableState(true);

        // The listener registered here refers to buttons that initDialog creates after this
        // method, so it must only fire after construction completes.
        setWidgetStateListener();

    }

    /**
     * When the widget is disabled, every button is made non-clickable, the pager is blocked and
     * back-press cancel is turned off; enabling reverses all three. Exceptions during registration
     * are swallowed.
     */
    private void setWidgetStateListener() {
        try {
            mOneItemFamilyView.setWidgetStateListener(new IOnWidgetStateListener() {
                @Override
                public void toggleWidgetState(boolean isEnabled) {

                    mExitButton.setClickable(isEnabled);
                    mParentalLockButton.setClickable(isEnabled);
                    mAboutButton.setClickable(isEnabled);

                    mNextButton.setClickable(isEnabled);
                    mPreviousButton.setClickable(isEnabled);

                    mOneItemFamilyView.mViewPager.mIsBlocked = !isEnabled;

                    // dialog cancel state
                    FeedFamilyViewDialog.this.setCancelable(isEnabled);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Pager width is the container width minus 20dp on each side, with a 4:3 width-to-height
     * ratio. Example: a 1008 px container at density 3 gives 1008 - 120 = 888 px wide and (int)
     * 666.0 = 666 px high, bottom-aligned with a 72 px margin.
     */
    private void applyViewPagerLayoutParams() {
        int horizontalMargin = Utils.dpTOpx(getContext(), 20.0f);
        int verticalMargins = Utils.dpTOpx(getContext(), 24.0f);

        int viewPagerWidth = mViewContainer.getLayoutParams().width - horizontalMargin * 2;
        int viewPagerHeight = (int) (viewPagerWidth * 3.0f / 4.0f);

        RelativeLayout.LayoutParams viewPagerLp = new RelativeLayout.LayoutParams(viewPagerWidth, viewPagerHeight);
        viewPagerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewPagerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewPagerLp.bottomMargin = verticalMargins;
        mOneItemFamilyView.setLayoutParams(viewPagerLp);
    }

    /**
     * The header spans the container's full width at the top. Its height is 36.6% of the width on
     * phones and 35.7% on tablets, so 1008 px gives (int) 368.928 = 368 px on a phone.
     */
    private void applyAnimationLayoutParams() {

        int width = mViewContainer.getLayoutParams().width;
        int height;

        if (!ScreenUtils.getIsTablet(getContext())) {
            height = (int) (width * 0.366f);
        } else {
            height = (int) (width * 0.357f);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAnimation.setLayoutParams(lp);
    }

    /**
     * The arrow size and offset are fractions of the container width: on 1008 px it is (int)
     * 171.36 = 171 wide, 252 high and 433 px from the top, against the right edge.
     */
    private void applyNextButtonLayoutParams() {
        float width = mViewContainer.getLayoutParams().width;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (width * 0.17f),
                (int) (width * 0.25f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = (int) (width * 0.43f);

        mNextButton.setLayoutParams(layoutParams);
    }

    /**
     * Same proportions as the next button, against the left edge so the two arrows are symmetric.
     */
    private void applyPreviousButtonLayoutParams() {
        float width = mViewContainer.getLayoutParams().width;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (width * 0.17f),
                (int) (width * 0.25f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = (int) (width * 0.43f);

        mPreviousButton.setLayoutParams(lp);
    }

    /**
     * set the data to be displayed
     *
     * @param contentData
     * @see ContentData
     */
    public void setContentData(ContentData contentData) {
        // contentData must be non-null. Only its item list is passed on, and the item view's
        // loading indicator is hidden right after.
        mOneItemFamilyView.setContent(contentData.getContentDataItems());
        mOneItemFamilyView.showLoadingProgressView(false);
    }

    /**
     * set the callback for the close button clicks
     *
     * @param onCloseBtnClickListener
     */
    public void setOnCloseButtonClickListener(View.OnClickListener onCloseBtnClickListener) {
        mCloseBtnClickListener = onCloseBtnClickListener;
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Resets the open-gating state before the base close, so a later open attempt on this instance
     * fails getIsCanOpen until gifReady is set again.
     */
    @Override
    public void closeDialog() {

        // reset flags of loading state - next time you open the interstitial - the gif will start ONLY when view is initialized
        gifReady = false;

        // reset flag of waiting for opening
        mIsWaitingToOpen = false;

        // reset assets
        assetsCnt = 0;

        if (mOneItemFamilyView != null) {
            // Lets the item view run its own close handling before the dialog is dismissed.
            mOneItemFamilyView.invokeWidgetClose();
        }

        super.closeDialog();
    }

    @Override
    public synchronized void openDialog() {
        mIsWaitingToOpen = true;

        // All conditions must hold: SDK initialised, not already showing, and every asset reported
        // loaded. Otherwise the call only leaves mIsWaitingToOpen set.
        if (DorlebexSDK.isInitialised() && !isShowing() && mIsWaitingToOpen && getIsCanOpen()) {

            super.openDialog();
            animateOpen();

            Event event = new Event();
            // The logged "Open Type" is "0" for an automatic invocation and "1" otherwise.
            if (mIsAutomaticInvocation) {
                event.addParameterToJsonObject("Open Type", "0");
            } else {
                event.addParameterToJsonObject("Open Type", "1");
            }

            // The event is logged against the calling activity kept by BaseDialog, with the feed
            // widget type and this style id.
            EventManager.getInstance(mCallingActivity)
                    .logEvent(mCallingActivity, WidgetType.WIDGET_TYPE_FEED.getStringValue(),
                            mStyleId, EventManager.LOG_CRITICAL_LEVEL, event,
                            "Sponsored Content", "Widget View",
                            "Feed View");

            if (mOneItemFamilyView != null) {
                mOneItemFamilyView.invokeWidgetOpen();
            }
        }
    }

    /**
     * Grows the view container over 500 ms with no start delay. The 1.5 decelerate factor makes
     * the growth slow down more sharply near the end than a plain deceleration. The listener's
     * methods are empty, so nothing waits for the animation to finish.
     */
    private void animateOpen() {

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        GenAnimator.playGrowAnimation(mViewContainer, 500L, 0L, decelerateInterpolator, animatorListener);

    }

    /**
     * simple setter, for the interstitial load/open listener
     *
     * @param onInterstitialViewEventListener
     */
    public void setOnInterstitialViewEventListener
    (IOnFeedViewEventListener onInterstitialViewEventListener) {
        // A null argument is ignored, so the listener given to the constructor stays in place.
        if (null != onInterstitialViewEventListener) {
            mOnFeedViewEventListener = onInterstitialViewEventListener;
        }

    }

    @Override
    public void onDetachedFromWindow() {

        // just in case there are messages not posted/sent while the view is being closed
        getMyHandlerInstance().removeCallbacksAndMessages(null);

        super.onDetachedFromWindow();

        // The same flags as in closeDialog are cleared here, so detaching without closeDialog
        // still blocks the next open until the assets report ready.
        mIsWaitingToOpen = false;
        gifReady = false;

        // reset assets
        assetsCnt = 0;
    }

    /**
     * Returns whether the dialog is waiting to be opened.
     */
    public boolean isWaitingToOpen() {
        return mIsWaitingToOpen;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * handle the visibility changes for this instance
     *
     * @param hasWindowFocus whether the dialog window is visible
     */
    @Override
    protected void onDialogWindowVisibilityChange(boolean hasWindowFocus) {
        super.onDialogWindowVisibilityChange(hasWindowFocus);
        // Window focus is mapped to VISIBLE or INVISIBLE for the item view, and the click gate is
        // reopened whenever visibility changes.
        int visibilityValue = hasWindowFocus ? View.VISIBLE : View.INVISIBLE;
        mOneItemFamilyView.handleVisibilityChange(visibilityValue);

        mAllowClickHandling = true;

    }

    @Override
    protected void onDialogFocusChange(boolean hasFocus) {
        super.onDialogFocusChange(hasFocus);
        // The gate follows focus, so item clicks are refused while another window, such as the
        // lock or about dialog, has focus.
        if (hasFocus) {
            // restore an ability to handle another click on something
            mAllowClickHandling = true;
        } else {
            // block an ability to handle another click on something
            mAllowClickHandling = false;
        }

    }

    @Override
    public boolean getIsCanOpen() {
        // Requires all six asset views to exist and report a loaded asset, and the header
        // animation's load callback to have set gifReady. A button whose image file was missing is
        // never loaded here, so its getIsAssetLoaded result decides whether this can pass.
        return null != mParentalLockButton && null != mAboutButton && mExitButton != null && mAnimation != null &&
                mNextButton != null && mPreviousButton != null && gifReady &&
                this.mParentalLockButton.getIsAssetLoaded() &&
                mAboutButton.getIsAssetLoaded() && mExitButton.getIsAssetLoaded() &&
                mAnimation.getIsAssetLoaded() && mNextButton.getIsAssetLoaded() &&
                mPreviousButton.getIsAssetLoaded() && gifReady;
    }


    /**
     * Controls the dialog's own spinner over the pager. The animation starts after the view is
     * made visible and stops before it is hidden.
     */
    private void showLoadingProgressView(boolean shouldShowLoadingProgressView) {
        if (shouldShowLoadingProgressView) {
            mLoadingProgressView.setVisibility(View.VISIBLE);
            mLoadingProgressView.startLoadingAnimation();

        } else {
            mLoadingProgressView.stopLoadingAnimation();
            mLoadingProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes playback of the item view when the flag is set.
     */
    public void resumeAction(boolean isAnimationActive) {

        // Playback restarts only when the caller passes true; otherwise the call does nothing.
        if (mOneItemFamilyView != null && isAnimationActive) {
            mOneItemFamilyView.startPlaybackAction();
        }

    }

    /**
     * Stops playback of the item view and the header animation.
     */
    public void pauseAction(boolean isAnimationActive) {
        // The flag is passed through to the item view, while the header GIF is always stopped when
        // it exists.
        if (mOneItemFamilyView != null) {
            mOneItemFamilyView.stopPlaybackAction(isAnimationActive);
        }

        if (mAnimation != null) {
            mAnimation.stopGifAnim();
        }
    }

}
