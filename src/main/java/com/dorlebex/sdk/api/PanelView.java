/*
 * Hosts a FamilyPanelView inside a transparent RelativeLayout and builds it only once the SDK
 * reports itself initialized. If initialization is already done at construction the build starts
 * at once; otherwise the view subscribes to the default EventBus and starts the build on the
 * INIT_SDK message. Building waits for an async style parse and then reads stored layout
 * attributes. Panel type, handle position, event listener and visibility set before the inner
 * panel exists are kept in fields and applied at build time; once it exists, calls forward them
 * directly. A player event helper pauses and resumes the panel while a player is open.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.interfaces.IOnWidgetStateListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerEventHelper;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.ui_views.panel_view.AbstractPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PanelView extends RelativeLayout {
    public static final String TAG = PanelView.class.getSimpleName();
    /**
     * Null until buildPanelView finds stored layout attributes; each public method that uses it
     * checks for null first.
     */
    private AbstractPanelView mAbstractPanelView;
    private PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
    private HANDLE_POSITION mHandlePosition = HANDLE_POSITION.START;
    private IOnPanelViewEventListener mIOnPanelViewEventListener = null;
    private DorlebexPlayerEventHelper mDorlebexPlayerEventHelper;
    private DorlebexPlayerListener mDorlebexPlayerListener;
    /**
     * Guards only the start of the style parse, not its callback; a caller that finds it held
     * skips that attempt.
     */
    private Lock raceConditionLock = new ReentrantLock();
    /**
     * Visibility wanted for the panel when it is built; buildPanelView passes it to
     * setPanelEnabled.
     */
    private boolean mVisibilityRequest = true;

    public PanelView(Context context) {
        super(context);
        initView();
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Deprecated and empty, like the two methods below: calling it changes nothing.
     */
    @Deprecated
    public void setPanelAutoExpand(float maxTimeInSec, float maxLikes,
                                   float maxDislikes) {
    }

    @Deprecated
    public void setPanelAutoExpand(float maxTimeInSec, float minLikes) {
    }

    @Deprecated
    public void setPanelColor(int color) {
    }

    public void setDorlebexPlayerListener(DorlebexPlayerListener dorlebexPlayerListener) {
        this.mDorlebexPlayerListener = dorlebexPlayerListener;
    }

    private void initView() {
        // Subscribes before the isInitialised check, so an INIT_SDK message is not missed if init
        // finishes in between; validateLayoutAndAssets drops the subscription when it runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();

        }
        // The helper, made for WIDGET_TYPE_PANEL, is registered in buildPanelView and
        // onAttachedToWindow and unregistered on detach. Its callbacks forward to the app listener
        // and pause or resume the panel only when it is a FamilyPanelView.
        mDorlebexPlayerEventHelper = new DorlebexPlayerEventHelper(
                new DorlebexPlayerEventHelper.IPlayerListener() {

                    @Override
                    public void onOpen(boolean arePlayersTogether) {
                        if (mDorlebexPlayerListener != null)
                            mDorlebexPlayerListener.onPlayerOpen();

                        if (mAbstractPanelView != null
                                && mAbstractPanelView instanceof FamilyPanelView) {
                            ((FamilyPanelView) mAbstractPanelView)
                                    .pauseAction(arePlayersTogether);
                        }
                    }

                    @Override
                    public void onClose(boolean arePlayersTogether) {
                        if (mDorlebexPlayerListener != null)
                            mDorlebexPlayerListener.onPlayerClose();

                        if (mAbstractPanelView != null
                                && mAbstractPanelView instanceof FamilyPanelView) {
                            ((FamilyPanelView) mAbstractPanelView)
                                    .resumeAction(arePlayersTogether);

                        }

                    }
                },WidgetType.WIDGET_TYPE_PANEL);
    }

    private void validateLayoutAndAssets() {
        // Leaving the bus first means at most one INIT_SDK message can start a build through this
        // subscription.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // tryLock never blocks; if another thread is starting a parse, this call returns and
        // relies on that one.
        boolean isLockHeld = raceConditionLock.tryLock();
        if (isLockHeld) {
            try {
                AssetUtil.parseStyleAsync(getContext(),
                        new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {

                            @Override
                            public void onParseFinished(boolean success) {
                                // A failed parse builds nothing, and nothing here retries it.
                                if (success) {
                                    buildPanelView();
                                }
                            }
                        });
            } finally {
                raceConditionLock.unlock();
            }
        } else {
            return;
        }
    }

    private void buildPanelView() {
        // Attributes are stored under this class's simple name, PanelView. With none stored no
        // panel is created, but the player helper is still registered.
        JSONObject layoutAttrs = ServerConfigStorage.getInstance()
                .loadProperties(TAG);
        if (layoutAttrs != null) {
            mAbstractPanelView = new FamilyPanelView(getContext(), layoutAttrs);
            // Defaults are BOTTOM and START; a null passed to setPanelConfiguration skips this
            // step.
            if (mPanelType != null && mHandlePosition != null) {
                mAbstractPanelView.setPanelConfiguration(mPanelType,
                        mHandlePosition);
            }
            if (mIOnPanelViewEventListener != null) {
                mAbstractPanelView
                        .setOnPanelViewEventListener(mIOnPanelViewEventListener);

            }
            mAbstractPanelView.setPanelEnabled(mVisibilityRequest);

        }
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }
        if (mAbstractPanelView != null) {
            this.addView(mAbstractPanelView);
            setWidgetStateListener();
        }
    }

    /**
     * Lets the inner family view turn the about, parental lock, next and handle controls on or off
     * together and block paging while they are off; any exception while attaching, such as a null
     * family view, is ignored and no listener is set.
     */
    private void setWidgetStateListener() {
        try {
            mAbstractPanelView.mOneItemFamilyView
                    .setWidgetStateListener(new IOnWidgetStateListener() {

                        @Override
                        public void toggleWidgetState(boolean isClickable) {
                            mAbstractPanelView.mAboutDorlebexButton
                                    .setClickable(isClickable);
                            mAbstractPanelView.mParentalLockButton
                                    .setClickable(isClickable);
                            ((FamilyPanelView) mAbstractPanelView).mNextButton
                                    .setClickable(isClickable);
                            // mIsBlocked is the inverse of isClickable: turning the controls off
                            // (isClickable false) blocks the view pager.
                            mAbstractPanelView.mOneItemFamilyView.mViewPager.mIsBlocked = !isClickable;
                            mAbstractPanelView.mPanelHandle
                                    .setEnabled(isClickable);

                        }
                    });
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // Other message types, such as init failures, are ignored; the view keeps its subscription
        // and builds on a later INIT_SDK.
        if (eventMessage.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();

        }
    }

    public void collapsePanelView() {
        if (mAbstractPanelView != null) {
            mAbstractPanelView.collapsePanelView();
        }
    }

    public void expandPanelView() {

        if (mAbstractPanelView != null) {
            mAbstractPanelView.expandPanelView();
        }
    }

    /**
     * 
     * Use this method to specify the panel type and position -
     * PANEL_TYPE.TOP/PANEL_TYPE.BOTTOM , HANDLE_POSITION.START/ CENTER / END
     */
    public void setPanelConfiguration(PANEL_TYPE panelType,
            HANDLE_POSITION handlePosition) {
        // LEFT and RIGHT throw before any state changes. Other values are stored even when no
        // panel exists yet, for buildPanelView to apply.
        if (panelType == PANEL_TYPE.LEFT || panelType == PANEL_TYPE.RIGHT) {
            throw new RuntimeException(
                    "Please use PANEL_TYPE.TOP or PANEL_TYPE.BOTTOM (LEFT & RIGHT are deprecated)");
        }
        this.mPanelType = panelType;
        this.mHandlePosition = handlePosition;

        if (mAbstractPanelView != null) {
            // This check keeps a null type from reaching the built panel.
            if (panelType == PANEL_TYPE.TOP || panelType == PANEL_TYPE.BOTTOM) {

                mAbstractPanelView.setPanelConfiguration(panelType,
                        handlePosition);
            }
        }
    }

    /**
     * 
     * Sets the listener for panel view events.
     */
    public void setOnPanelViewEventListener(
            IOnPanelViewEventListener iOnPanelViewEventListener) {
        // Stored so that a panel built later still receives it.
        this.mIOnPanelViewEventListener = iOnPanelViewEventListener;

        if (mAbstractPanelView != null) {
            mAbstractPanelView.setOnPanelViewEventListener(iOnPanelViewEventListener);
        }
    }

    public boolean getIsPanelViewExpanded() {
        // False while no panel exists.
        return (mAbstractPanelView != null && mAbstractPanelView
                .getPanelViewState() == AbstractPanelView.PanelViewState.OPEN);
    }

    @Override
    protected void onDetachedFromWindow() {

        try {

            // Detach drops the bus subscription and the player helper; onAttachedToWindow restores
            // them as needed.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
        }
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.unRegister();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view detached while it waited for the SDK's init waits for it again.
        if (mAbstractPanelView == null && !DorlebexSDK.isInitialised() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Registers the helper on each attach, matching the unregister in onDetachedFromWindow.
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }
    }

    @Override
    public void setVisibility(int visibility) {

        // GONE becomes INVISIBLE, so this view keeps its layout space while hidden.
        if (visibility == View.GONE) {
            visibility = View.INVISIBLE;
        }
        super.setVisibility(visibility);
        // Hiding always disables a built panel and records false. Showing enables a built panel,
        // or, before the build, records true for buildPanelView.
        if (visibility == View.INVISIBLE) {
            if (mAbstractPanelView != null) {
                mAbstractPanelView.setPanelEnabled(false);

                mVisibilityRequest = false;
            } else {
                mVisibilityRequest = false;
            }
        } else {
            if (mAbstractPanelView != null) {
                mAbstractPanelView.setPanelEnabled(true);
            } else {
                mVisibilityRequest = true;

            }
        }
    }
}
