/*
 * Builds and shows a translucent, dimmed dialog that shows a web page inside a rounded white card
 * centered on screen, with a close button in the card's top right corner. onCreate builds the view
 * tree in a fixed order: root layout, then the card and its web container, then the web view, the
 * close button and finally the card size. show keeps the card hidden until its first layout pass
 * ends, then either pops it in from mPopLocation or simply reveals it. dismiss mirrors this with a
 * pop-out animation before the real dismiss, and orientation changes rerun the sizing rules.
 */
package com.dorlebex.sdk.api.dialogs;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.ui_views.AboutDorlebexWebViewContainer;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

public class AboutDorlebexDialog extends BaseDialog {

    private final String TAG = AboutDorlebexDialog.class.getSimpleName();
    private DorlebexCardView mDorlebexCardView;
    private RelativeLayout mRootView;
    /**
     * Screen point the card animates in from and back out to; when null, show and dismiss skip the
     * animations.
     */
    private int[] mPopLocation;
    private AboutDorlebexWebViewContainer mContainer;

    /**
     * popLocation may be null. The dialog can be closed by back press and by a touch outside it,
     * and the window behind it is dimmed to 0.7.
     */
    public AboutDorlebexDialog(final Context context, final int[] popLocation) {
        super(context, android.R.style.Theme_Translucent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            if (windowLp != null) {
                windowLp.dimAmount = 0.7f;
                getWindow().setAttributes(windowLp);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mPopLocation = popLocation;
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDialog must run before setContentView, because mRootView stays null until
        // initRootView creates it.
        initDialog();

        setContentView(mRootView);
    }

    /**
     * Order matters: the card is added to mRootView, the web view and close button are added into
     * the card and its container, and prepareSize reads the card's layout params, which exist only
     * after it is added.
     */
    private void initDialog() {
        initRootView();
        initBackgroundkidozCardView();
        initWebView();
        initCloseButton();
        prepareSize();
    }

    private void initCloseButton() {
        Point screenSize = SdkDeviceUtils.getScreenSize(getContext());
        int min = Math.min(screenSize.x, screenSize.y);
        // The close button is 5.8% of the shorter screen side, so a 1080x1920 screen gives a
        // button of 62 px.
        final int buttonSize = (int) (min * 0.058);

        final XViewDrawable closeDrawable = new XViewDrawable(getContext(),
                Color.parseColor("#04a0e1"));

        final ImageView closeImageView = new ImageView(getContext());
        closeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeImageView.setImageDrawable(closeDrawable);

        closeImageView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {
                // The dismiss happens only in onAnimationEnd, so the press animation plays before
                // the dialog starts closing.
                GenAnimator.clickItemAnimation(v, 100, new GenAnimator.ViewAnimationListener() {

                    @Override public void onAnimationStart() {

                    }

                    @Override public void onAnimationEnd() {
                        AboutDorlebexDialog.this.dismiss();
                    }
                });
            }
        });

        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.setMargins(0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5), 0);
        // The button is aligned to the container's right edge, with 5 dp margins from the top and
        // the right.
        mContainer.addView(closeImageView, imageParams);

        // Larger transparent touch area over the close button
        RelativeLayout clickArea = new RelativeLayout(getContext());
        // Forwards to the button's own click, so both touch targets run the same animation and
        // then dismiss.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                closeImageView.performClick();
            }
        });
        clickArea.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams clickLp = new FrameLayout.LayoutParams(
                Utils.dpTOpx(getContext(), 55), Utils.dpTOpx(getContext(), 55));
        clickLp.gravity = Gravity.RIGHT;
        // Added to the card after mContainer, so this 55 dp corner area is drawn above the
        // container and takes the touches there.
        mDorlebexCardView.addView(clickArea, clickLp);
    }

    private void initRootView() {
        mRootView = new RelativeLayout(getContext());
    }

    private void initBackgroundkidozCardView() {
        mDorlebexCardView = new DorlebexCardView(getContext());
        mDorlebexCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        mDorlebexCardView.setRadius(Utils.dpTOpx(getContext(), 4));

        // The same 10 dp value is the card's inner padding and its outer margin from the screen
        // edges.
        int padding = Utils.dpTOpx(getContext(), 10);
        mDorlebexCardView.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, padding, padding, padding);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mRootView.addView(mDorlebexCardView, lp);

        // The container fills the card; the web view and the close button are both added into it
        // later.
        mContainer = new AboutDorlebexWebViewContainer(getContext());
        FrameLayout.LayoutParams iframeContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDorlebexCardView.addView(mContainer, iframeContainerParams);
    }

    private void prepareSize() {
        // The cast holds because the card was added to mRootView with RelativeLayout params. The
        // sizes are written into those params directly.
        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) mDorlebexCardView.getLayoutParams();
        // Portrait: the width is 80% of the shorter side and the height is 50% of the longer side,
        // so 1080x1920 gives 864 by 960.
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            cardParams.width = (int) (Math.min(ScreenUtils.getScreenSize(getContext(), true),
                    ScreenUtils.getScreenSize(getContext(), false)) * 0.8f);
            cardParams.height = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true),
                    ScreenUtils.getScreenSize(getContext(), false)) * 0.5f);
        } else {
            // Landscape phone: the width is 80% of the longer side and the height follows the
            // content, so 1920x1080 gives a card 1536 wide.
            if (!ScreenUtils.getIsTablet(getContext())) {
                cardParams.width = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true),
                        ScreenUtils.getScreenSize(getContext(), false)) * 0.8f);
                cardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // Landscape tablet: a square at 70% of the longer side, but at most 80% of the
                // shorter side. For example, 2048x1536 gives 1228 by 1228.
                Point screen = ScreenUtils.getScreenSize(getContext());
                cardParams.height = cardParams.width = (int) Math.min(Math.max(screen.x, screen.y) * 0.7f,
                        Math.min(screen.x, screen.y) * 0.8f);
            }

        }
    }

    private void initWebView() {
        final DorlebexWebView dorlebexWeb = new DorlebexWebView(getContext());
        dorlebexWeb.getSettings().setUseWideViewPort(true);
        dorlebexWeb.getSettings().setLoadWithOverviewMode(true);
        dorlebexWeb.getSettings().setSupportZoom(false);
        dorlebexWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        dorlebexWeb.setWebViewClient(new WebViewClient() {
            @Override public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                                        final String url) {
                if (url.startsWith("http://")) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }


            // Returns true on every path, so the web view never navigates away from its first
            // page; links either do nothing or go to another app.
            @Override public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // block plain http links
                if (url.startsWith("http://")) {
                    return true;
                }
                // open external link outside; a link that no app takes opens nothing
                try {
                    if (url.startsWith("mailto:")) {
                        // mailto links use ACTION_SENDTO. NEW_TASK is needed because the dialog's
                        // context may not be an activity, and starting an activity from a context
                        // that is not an activity needs a new task.
                        final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                    } else {
                        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                    }
                } catch (ActivityNotFoundException e) {
                    SDKLogger.printErrorLog("No app opens " + url);
                }
                return true;
            }
        });

        dorlebexWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the web view still gets it for
                // scrolling and taps.
                return false;
            }
        });

        //Disable long-click web events
        dorlebexWeb.setLongClickable(true);
        dorlebexWeb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so the web view's own long-press
                // handling does not run.
                return true;
            }
        });

        dorlebexWeb.setVerticalScrollBarEnabled(true);
        dorlebexWeb.setHorizontalScrollBarEnabled(false);
        dorlebexWeb.setScrollbarFadingEnabled(true);
        dorlebexWeb.loadUrl("https://sdk-vendor.example/v3policy/");
        dorlebexWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The web view matches the container's width, and its height follows the loaded page.
        RelativeLayout.LayoutParams webViewParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mContainer.addView(dorlebexWeb, webViewParams);
    }

    @Override public void show() {
        super.openDialog();
        // The card stays invisible until its layout finishes, so it does not appear at its final
        // place before the pop-in animation starts.
        mDorlebexCardView.setVisibility(View.INVISIBLE);
        Utils.setOnGlobalLayoutFinishListener(mDorlebexCardView,
                new Utils.OnGlobalLayoutFinishedListener() {
                    @Override public void onLayoutFinished() {
                        if (mPopLocation != null) {
                            GenAnimator.playPopInFromRightTop(mDorlebexCardView, mPopLocation,
                                    new Animator.AnimatorListener() {
                                        @Override public void onAnimationStart(final Animator animation) {
                                            // The card is revealed only when the animation starts,
                                            // so it first appears at the animation's starting
                                            // point.
                                            mDorlebexCardView.setVisibility(View.VISIBLE);
                                        }

                                        @Override public void onAnimationEnd(final Animator animation) {

                                        }

                                        @Override public void onAnimationCancel(final Animator animation) {

                                        }

                                        @Override public void onAnimationRepeat(final Animator animation) {

                                        }
                                    });
                        } else {
                            mDorlebexCardView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override public void dismiss() {
        // With a pop location, the real dismiss waits until the pop-out animation ends. Without
        // one, the dialog closes at once.
        if (mPopLocation != null) {
            GenAnimator.playPopOutToRightTop(mDorlebexCardView, mPopLocation,
                    new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(final Animator animation) {

                        }

                        @Override public void onAnimationEnd(final Animator animation) {
                            // The qualified super call reaches the base dismiss rather than this
                            // override, which would otherwise start the pop-out animation again.
                            AboutDorlebexDialog.super.dismiss();
                        }

                        @Override public void onAnimationCancel(final Animator animation) {

                        }

                        @Override public void onAnimationRepeat(final Animator animation) {

                        }
                    });
        } else {
            super.dismiss();
        }
    }

    @Override protected void onDialogOrientationChange(boolean isLandscape) {
        super.onDialogOrientationChange(isLandscape);
        // Reapplies the portrait or landscape size rules to the card's existing layout params for
        // the new orientation.
        prepareSize();
    }
}
