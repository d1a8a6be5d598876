/*
 * Builds the family panel through the hooks that AbstractPanelView's constructor calls. These
 * create the shadow, then the inner panel holding a OneItemFamilyView and a next button, then the
 * layout rules that pin the panel to the top or bottom edge. The base class's load events switch
 * the item view's spinner and fill or clear its pages. Expanding shows the shadow, enables the
 * item view, starts playback and reports the widget opened; after a collapse these are undone in
 * reverse. Item clicks go to ContentExecutionHandler one at a time, gated by mAllowClickHandling.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The family panel: the content items in a OneItemFamilyView with a next button above the bottom
 * bar. The inner panel spans the screen's width on the panel's edge, the handle beside it.
 */
public class FamilyPanelView extends AbstractPanelView {

    // the inner panel's height, as a part of the screen's shorter side
    private static final float INNER_PANEL_HEIGHT_RATIO = 0.5f;
    /**
     * The next button's side as a part of the screen's shorter side; on a 1080x1920 screen, 1080 *
     * 0.12 gives 129 px.
     */
    private static final float NEXT_BUTTON_SIZE_RATIO = 0.12f;

    // Assigned by the hooks that the super constructor runs, so they have no initializers.
    public AssetView mNextButton;
    /**
     * initPanelViewsRules reads this along with mOneItemFamilyView, so it needs initInnerPanelView
     * to have run first.
     */
    private int mInnerPanelHeight;

    public FamilyPanelView(Context context, JSONObject layoutAttrs) {
        super(context, layoutAttrs);
    }

    @Override
    protected void initShadowView() {
        mShadowView = new ShadowView(getContext());
        // The shadow starts invisible and is shown only while the panel is expanded.
        mShadowView.setVisibility(View.INVISIBLE);
        // A 6 dp strip across the panel's full width.
        addView(mShadowView, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpTOpx(getContext(), 6)));
    }

    @Override
    protected void initInnerPanelView() {
        Point screenSize = Utils.getScreenSize(getContext());
        // On a 1080x1920 screen this gives 540 px.
        mInnerPanelHeight = (int) (Math.min(screenSize.x, screenSize.y) * INNER_PANEL_HEIGHT_RATIO);

        mOneItemFamilyView = new OneItemFamilyView(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, mWidgetProperties, null);
        // The generated id lets the next button and the layout rules refer to the item view.
        mOneItemFamilyView.setId(Utils.generateViewId());
        mOneItemFamilyView.setViewPagerItemClickListener(new ItemViewPagerAdapter.ViewPagerItemClickListener() {
            @Override
            public void onClickEnd(ContentItem item, int position) {
                // one click at a time, until the click (and the parental lock's challenge) is done
                if (mAllowClickHandling) {
                    mAllowClickHandling = false;
                    // Clicks stay off until ContentExecutionHandler calls onRestoreClick. The
                    // position passed is the adapter's real index.
                    ContentExecutionHandler.handleContentItemClick(getContext(), item, WidgetType.WIDGET_TYPE_PANEL.getStringValue(),
                            mStyleId, position, false, new ContentExecutionHandler.IOnHandleClickListener() {
                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });
                }
            }
        });
        int margin = Utils.dpTOpx(getContext(), 3);
        LayoutParams oneItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        oneItemParams.setMargins(margin, margin, margin, margin);
        mInnerContainer.addView(mOneItemFamilyView, oneItemParams);

        mNextButton = new AssetView(getContext());
        mNextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager moves on only when the click animation ends.
                GenAnimator.clickItemAnimation(v, 80, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        mOneItemFamilyView.nextPagerItem();
                    }
                });
            }
        });
        int nextButtonSize = (int) (Math.min(screenSize.x, screenSize.y) * NEXT_BUTTON_SIZE_RATIO);
        LayoutParams nextButtonParams = new LayoutParams(nextButtonSize, nextButtonSize);
        // Aligned to the item view's top-right corner, so the button overlaps the item view.
        nextButtonParams.addRule(ALIGN_RIGHT, mOneItemFamilyView.getId());
        nextButtonParams.addRule(ALIGN_TOP, mOneItemFamilyView.getId());
        mInnerContainer.addView(mNextButton, nextButtonParams);
        // The asset's name comes from the widget properties' "nextBtn"; optString gives an empty
        // string when the key is missing.
        mNextButton.loadAsset(AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("nextBtn")), null);
    }

    @Override
    protected void initPanelViewsRules() {
        // Every type other than TOP is laid out as a bottom panel, including LEFT and RIGHT.
        boolean isTop = mPanelType == PANEL_TYPE.TOP;

        LayoutParams panelParams = (LayoutParams) getLayoutParams();
        panelParams.width = LayoutParams.MATCH_PARENT;
        // addRule with 0 clears a rule, so only one of the two edge rules is ever in force.
        panelParams.addRule(ALIGN_PARENT_TOP, isTop ? TRUE : 0);
        panelParams.addRule(ALIGN_PARENT_BOTTOM, isTop ? 0 : TRUE);
        setLayoutParams(panelParams);

        ((LayoutParams) mContainer.getLayoutParams()).width = LayoutParams.MATCH_PARENT;

        // the handle on the screen's side of the inner panel
        LayoutParams innerParams = (LayoutParams) mInnerContainer.getLayoutParams();
        innerParams.width = LayoutParams.MATCH_PARENT;
        innerParams.height = mInnerPanelHeight;
        // A bottom panel puts the inner panel below the handle; a top panel puts the handle below
        // the inner panel. Either way, each of the two gets a BELOW rule only on the side where it
        // applies.
        innerParams.addRule(BELOW, isTop ? 0 : mPanelHandle.getId());
        LayoutParams handleParams = (LayoutParams) mPanelHandle.getLayoutParams();
        handleParams.addRule(BELOW, isTop ? mInnerContainer.getId() : 0);
        // With NONE, none of the three horizontal rules is set.
        handleParams.addRule(ALIGN_PARENT_LEFT, mHandlePosition == HANDLE_POSITION.START ? TRUE : 0);
        handleParams.addRule(CENTER_HORIZONTAL, mHandlePosition == HANDLE_POSITION.CENTER ? TRUE : 0);
        handleParams.addRule(ALIGN_PARENT_RIGHT, mHandlePosition == HANDLE_POSITION.END ? TRUE : 0);

        // the shadow along the inner panel's edge, on the handle's side
        LayoutParams shadowParams = (LayoutParams) mShadowView.getLayoutParams();
        shadowParams.addRule(ALIGN_PARENT_TOP, isTop ? TRUE : 0);
        shadowParams.addRule(ALIGN_PARENT_BOTTOM, isTop ? 0 : TRUE);
        // A margin equal to the inner panel's height places the shadow at the inner panel's open
        // edge. On a top panel 540 px high, the shadow starts 540 px from the top.
        shadowParams.setMargins(0, isTop ? mInnerPanelHeight : 0, 0, isTop ? 0 : mInnerPanelHeight);
        mShadowView.setPanelType(mPanelType);

        ((LayoutParams) mBottomBarContainer.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
        ((LayoutParams) mOneItemFamilyView.getLayoutParams()).addRule(ABOVE, mBottomBarContainer.getId());
        // The rules above changed existing layout params in place, so a new layout pass is
        // requested to apply them.
        requestLayout();
    }

    @Override
    public void setPanelEnabled(boolean enable) {
        // INVISIBLE keeps the panel's space in the layout. Disabling the handle makes its clicks
        // do nothing, because PanelHandle checks isEnabled.
        setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        mPanelHandle.setEnabled(enable);
    }

    /**
     * A full-screen player opened; one of this panel's own is already handled by its content
     * view.
     */
    public void pauseAction(boolean arePlayersTogether) {
        // This acts only while the panel is open and the players are not together; otherwise the
        // item view's playback is left as it is.
        if (!arePlayersTogether && mPanelState == PanelViewState.OPEN) {
            mOneItemFamilyView.stopPlaybackAction(true);
        }
    }

    public void resumeAction(boolean arePlayersTogether) {
        if (!arePlayersTogether && mPanelState == PanelViewState.OPEN) {
            mOneItemFamilyView.startPlaybackAction();
        }
    }

    @Override
    protected void onContentDataLoadStarted() {
        mOneItemFamilyView.showLoadingProgressView(true);
    }

    @Override
    protected void onContentDataLoadEnded() {
        mOneItemFamilyView.showLoadingProgressView(false);
    }

    @Override
    protected void onContentDataLoadFailed() {
        mOneItemFamilyView.showLoadingProgressView(false);
    }

    @Override
    protected void onNoOffers() {
        // The spinner is turned off first, then every page is cleared.
        mOneItemFamilyView.showLoadingProgressView(false);
        clearPanelContent();
    }

    @Override
    protected void clearPanelContent() {
        mOneItemFamilyView.clearContent();
    }

    @Override
    protected void setContentAndRefresh(ArrayList<ContentItem> contentItems) {
        mOneItemFamilyView.setContent(contentItems);
    }

    @Override
    protected void onExpandPanelAnimationStarted() {
        mShadowView.setVisibility(View.VISIBLE);
        mOneItemFamilyView.setOneItemEnableState(true);
        mOneItemFamilyView.startPlaybackAction();
        mOneItemFamilyView.invokeWidgetOpen();
    }

    @Override
    protected void onCollapsePanelAnimationEnded() {
        // The collapse runs these in the reverse order of onExpandPanelAnimationStarted, hiding
        // the shadow last.
        mOneItemFamilyView.stopPlaybackAction(true);
        mOneItemFamilyView.setOneItemEnableState(false);
        mOneItemFamilyView.invokeWidgetClose();
        mShadowView.setVisibility(View.INVISIBLE);
    }
}
