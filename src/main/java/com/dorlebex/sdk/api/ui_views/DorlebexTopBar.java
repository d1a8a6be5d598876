/*
 * Builds the SDK's top bar: a blue strip as background, an exit button pinned to the right, a
 * parental-lock button just left of it, and a title view. The children must be created in the
 * order initView uses, because the lock button's layout rule points at the exit button's id. The
 * mIsClicksBlocked flag is shared by both buttons' click handlers and the bar's touch listener, so
 * only one click is handled at a time. Once layout finishes, both buttons are hidden and then
 * dropped in by animation after short delays. Each button click is logged through EventManager
 * with the widget type and style id.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import org.json.JSONObject;

/**
 * <p>
 * This class is a viewgroup that is used for showing top part of the sdk with it's title and back button
 */
public class DorlebexTopBar extends RelativeLayout {

    public static final float BACKGROUND_RATIO = 0.0614583333f;

    private DorlebexTopBarListener mDorlebexTopBarListener;
    private TitleView mTitleView;
    private ExitButton mExitButton;
    private boolean mIsClicksBlocked;
    private ParentalLockButton mParentalLockButton;
    private boolean mIsParentalLockVisible;
    private JSONObject mPropertiesObject;
    private String mWidgetType;
    private String mStyleId;


    /**
     * Just for drawing
     *
     * @param context - dorlebex sdk context
     */
    public DorlebexTopBar(Context context, AttributeSet attrs) {
        // Layout-inflation path: there is no properties object, so the style id stays null and the
        // title keeps its default color. Passing false gives the X variant of the exit button.
        super(context, attrs);
        mWidgetType = null;
        mStyleId = null;
        initView(false);
    }


    /**
     * used for initialization
     *
     * @param context      - /
     * @param isUseBackBtn - if true view will be created with back button else created with X button
     */
    public DorlebexTopBar(Context context, boolean isUseBackBtn, String widgetType,
                       JSONObject properties) {
        super(context);
        mStyleId = null;
        mWidgetType = widgetType;
        mPropertiesObject = properties;
        if (mPropertiesObject != null) {
            // optString with a null fallback leaves mStyleId null when the key is missing, and
            // that null is passed through to every logged event.
            mStyleId = mPropertiesObject.optString("style_id", null);
        }
        initView(isUseBackBtn);
    }

    // === init methods ===

    private void initView(boolean isUseBackBtn) {

        // The order matters: the background is added first so it sits beneath the buttons and
        // title. initExitButton must run before initLockButton, whose LEFT_OF rule reads
        // mExitButton's id.
        initRootView();
        addBackground();
        initExitButton(isUseBackBtn);
        initLockButton();
        initTitle();
    }


    private void initRootView() {

        // Returning mIsClicksBlocked consumes touch events delivered to the bar itself while a
        // click is being handled, and lets them through otherwise.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsClicksBlocked;
            }
        });

        // Both buttons are hidden here and then revealed by the drop animation, so they appear to
        // fall into place instead of showing immediately.
        Utils.setOnGlobalLayoutFinishListener(DorlebexTopBar.this, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                //set parental lock location
                mParentalLockButton.setVisibility(View.INVISIBLE);
                // The flag is read when layout finishes, so calling showParentalLockIcon(false)
                // before then skips the lock button's drop and leaves it invisible.
                if (mIsParentalLockVisible) {
                    // The 320 ms delay against the exit button's 240 ms makes the exit button drop
                    // first and the lock button follow 80 ms later.
                    mParentalLockButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GenAnimator.playDropAnimation(mParentalLockButton,new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Visibility is set on both start and end, so the button is
                                    // shown for the animation and stays shown afterwards.
                                    mParentalLockButton.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mParentalLockButton.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                            });
                        }
                    }, 320);
                }


                //set exit button location
                mExitButton.setVisibility(View.INVISIBLE);
                mExitButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        GenAnimator.playDropAnimation(mExitButton,new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mExitButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mExitButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                }, 240);
            }
        });
    }


    private void addBackground() {

        // Every size here is a base pixel value times the screen scale factor, e.g. 118 at a
        // factor of 0.5 gives a 59 px tall strip.
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        View background = new View(getContext());
        background.setBackgroundColor(Color.parseColor("#04a0e1"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (118 * scaleFactor));

        addView(background, params);
    }

    private void initTitle() {

        mTitleView = new TitleView(getContext(), null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mTitleView, params);
        // The title color is changed only on the programmatic path where a properties object was
        // given.
        if (mPropertiesObject != null) {
            mTitleView.setTitleColor(Color.parseColor("#04a0e1"));
        }
    }

    private void initLockButton() {

        // The lock icon starts out visible; showParentalLockIcon can change this later.
        mIsParentalLockVisible = true;

        mParentalLockButton = new ParentalLockButton(getContext(), null, null, new ParentalLockButton.ParentalLockButtonListener() {

            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                // While the parental dialog is open this flag stays true, so further lock or exit
                // clicks are ignored until onCloseDialog clears it.
                if (!mIsClicksBlocked) {
                    mIsClicksBlocked = true;
                    //Launch parental dialog
                    int parentalLockActive;
                    // Events take an int field, so the current lock state is logged as 1 when
                    // active and 0 otherwise.
                    if (ParentalLockDialog.isParentalLockActive(getContext())) {
                        parentalLockActive = 1;
                    } else {
                        parentalLockActive = 0;
                    }
                    EventManager.getInstance(getContext()).LogEventWithIntField(getContext(), mWidgetType,
                            mStyleId, EventManager.LOG_NORMAL_LEVEL,
                            "Parental Lock", "Click", "Lock Button", parentalLockActive);
                    ParentalLockDialog.startParentalDialog(getContext(),
                            false, 0.722f, 0.04f,
                            new ParentalLockDialog.IOnParentalDialogListener() {
                                @Override
                                public void onInputPass(boolean isPass) {
                                    // After each input attempt the icon is refreshed from the
                                    // stored lock state, which the dialog may have just changed.
                                    boolean isParentalActive = ParentalLockDialog.isParentalLockActive(getContext());
                                    mParentalLockButton.setIsLockActive(isParentalActive);
                                }

                                @Override
                                public void onCloseDialog() {
                                    // Clicks are unblocked only when the dialog closes, not when
                                    // input passes.
                                    mIsClicksBlocked = false;
                                    boolean isParentalActive = ParentalLockDialog.isParentalLockActive(getContext());
                                    mParentalLockButton.setIsLockActive(isParentalActive);
                                }
                            });
                }
            }
        });
        mParentalLockButton.setId(Utils.generateViewId());
        boolean isParentalActive = ParentalLockDialog.isParentalLockActive(getContext());
        // The icon is set from the stored state at creation, so it reflects a lock set in an
        // earlier session.
        mParentalLockButton.setIsLockActive(isParentalActive);


        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Places the lock button directly left of the exit button; this needs mExitButton and its
        // generated id to exist already.
        params.addRule(LEFT_OF, mExitButton.getId());
        int margin = (int) (5 * ScreenUtils.getScaleFactor(getContext()));
        params.rightMargin = margin;
        addView(mParentalLockButton, params);
    }

    private void initExitButton(boolean isUseBackBtn) {

        // Both image files are null here, so ExitButton draws its own shape instead of loading an
        // image.
        mExitButton = new ExitButton(getContext(), null, null, new ExitButton.ExitButtonListener() {
            @Override
            public void onClickStarted() {
            }

            @Override
            public void onClickEnd() {
                if (!mIsClicksBlocked) {

                    // The flag is set and then cleared within the same call, so it only guards
                    // against re-entry while the listener runs. It also makes exit clicks ignored
                    // while the parental dialog holds the block.
                    mIsClicksBlocked = true;
                    EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId,
                            EventManager.LOG_NORMAL_LEVEL, null, "SDK", "Click", "Exit");
                    if (mDorlebexTopBarListener != null) {
                        // No view is passed, matching the interface note that the argument is
                        // currently null.
                        mDorlebexTopBarListener.onExitClicked(null);
                    }
                    mIsClicksBlocked = false;
                }
            }
        }, isUseBackBtn);
        // A generated id is required so the lock button's LEFT_OF rule can reference this view.
        mExitButton.setId(Utils.generateViewId());

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) (5 * ScreenUtils.getScaleFactor(getContext()));
        params.rightMargin = margin;
        addView(mExitButton, params);
    }


    // === getters and setters === //
    public void setDorlebexTopBarListener(DorlebexTopBarListener listener) {
        mDorlebexTopBarListener = listener;
    }


    /**
     * Change title widget text
     *
     * @param title - new text
     */
    public void setTitle(String title) {

        // After either constructor mTitleView is set, so this check only matters if initTitle has
        // not yet run.
        if (mTitleView != null) {
            mTitleView.setTitle(title);
            invalidate();
        }
    }

    /**
     * In case we want to hide the Parental Lock icon from the Top Bar
     *
     * @param isParentalLockVisible - boolean if we want to present and enable the Parental Lock Icon
     */
    public void showParentalLockIcon(
            boolean isParentalLockVisible) {
        // The stored flag is also what the layout-finished callback checks before playing the lock
        // button's drop animation.
        mIsParentalLockVisible = isParentalLockVisible;
        if (isParentalLockVisible) {
            mParentalLockButton.setVisibility(VISIBLE);
        } else {
            mParentalLockButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a switch to portrait, any running animation is cleared and the vertical offset is
        // reset, so the bar returns to its resting position.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            clearAnimation();
            setTranslationY(0);
        }
    }

    public void setTopBarBackgroundColor(int color) {

    }


    // === Interfaces ===

    public interface DorlebexTopBarListener {

        /**
         * Will be called only when exit button is pressed.
         *
         * @param view - currently passed as null
         */
        void onExitClicked(View view);
    }
}
