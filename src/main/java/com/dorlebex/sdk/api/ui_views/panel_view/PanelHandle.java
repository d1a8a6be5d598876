/*
 * Keeps two stacked ImageViews, a stretched background and a centred foreground, plus a state.
 * applyState picks the open pair or the close pair for the current state, and it runs after every
 * change of state or images. The drawn default tabs are built once and kept, so setPanelType and
 * setBaseColor restyle them even while an image stands in their place. Clicks reach the listener
 * only while the view is enabled.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;

import java.io.File;

/**
 * The panel's handle: a square of background and foreground images that shows the "open" look
 * while the panel is closed and the "close" look while it is open. Where the style gives no image,
 * it draws DefaultPanelDrawable's tab.
 */
public class PanelHandle extends FrameLayout {

    public interface IOnPanelHandleClickListener {
        void onHandleClick();
    }

    public interface IonPanelHandlePreparedListener {
        void onPanelPrepared();
    }

    public enum PANEL_HANDLE_VIEW_STATE {
        OPENED, CLOSED
    }

    private final ImageView mBackgroundView;
    private final ImageView mForegroundView;
    private final DefaultPanelDrawable mDefaultOpenDrawable;
    private final DefaultPanelDrawable mDefaultCloseDrawable;
    private Drawable mOpenBg;
    private Drawable mOpenFrg;
    private Drawable mCloseBg;
    private Drawable mCloseFrg;
    private PANEL_HANDLE_VIEW_STATE mState = PANEL_HANDLE_VIEW_STATE.CLOSED;

    public PanelHandle(Context context, PANEL_TYPE panelType, int sizePx, final IOnPanelHandleClickListener listener) {
        super(context);
        // These minimum sizes make the handle at least sizePx on each side.
        setMinimumWidth(sizePx);
        setMinimumHeight(sizePx);
        mDefaultOpenDrawable = new DefaultPanelDrawable(context, panelType, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW);
        mDefaultCloseDrawable = new DefaultPanelDrawable(context, panelType, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW);
        // The backgrounds start as the drawn tabs and the foregrounds as null, so a handle shown
        // before loadAssets draws only the tab.
        mOpenBg = mDefaultOpenDrawable;
        mCloseBg = mDefaultCloseDrawable;
        mBackgroundView = new ImageView(context);
        mForegroundView = new ImageView(context);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        mForegroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mBackgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mForegroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FamilyPanelView.setPanelEnabled(false) disables the handle, so clicks do nothing
                // after that.
                if (isEnabled()) {
                    listener.onHandleClick();
                }
            }
        });
        applyState();
    }

    /**
     * Decodes the style's images: the layered ones first, then the legacy single images. It always
     * reports the handle prepared, with the drawn tab for any look that has no image.
     */
    public void loadAssets(LocalAssetHelper assets, IonPanelHandlePreparedListener listener) {
        Drawable openBg = decode(assets.openBtnAssetBg);
        // Each look tries its files in turn. If openBtnAssetBg is missing but legacyBtnOpenAsset
        // decodes, the legacy image is used; if none decode, the drawn tab is used.
        if (openBg == null) {
            openBg = decode(assets.legacyBtnOpenAsset);
        }
        if (openBg == null) {
            openBg = decode(assets.legacyBtnDefaultOpenSponsoredAsset);
        }
        Drawable closeBg = decode(assets.closeBtnAssetBg);
        if (closeBg == null) {
            closeBg = decode(assets.legacyBtnCloseAsset);
        }
        mOpenBg = openBg != null ? openBg : mDefaultOpenDrawable;
        // Foregrounds have no legacy fallback, and a null foreground clears that layer.
        mOpenFrg = decode(assets.openBtnAssetFrg);
        mCloseBg = closeBg != null ? closeBg : mDefaultCloseDrawable;
        mCloseFrg = decode(assets.closeBtnAssetFrg);
        applyState();
        if (listener != null) {
            listener.onPanelPrepared();
        }
    }

    public void setPanelButtonState(PANEL_HANDLE_VIEW_STATE state) {
        mState = state;
        applyState();
    }

    public void setPanelType(PANEL_TYPE panelType) {
        mDefaultOpenDrawable.setPanelType(panelType);
        mDefaultCloseDrawable.setPanelType(panelType);
    }

    public void setBaseColor(int color) {
        mDefaultOpenDrawable.setBaseColor(color);
        mDefaultCloseDrawable.setBaseColor(color);
        // Only the background view is invalidated, because the drawn tabs are shown only there.
        mBackgroundView.invalidate();
    }

    private void applyState() {
        boolean isOpened = mState == PANEL_HANDLE_VIEW_STATE.OPENED;
        mBackgroundView.setImageDrawable(isOpened ? mCloseBg : mOpenBg);
        mForegroundView.setImageDrawable(isOpened ? mCloseFrg : mOpenFrg);
    }

    private Drawable decode(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // BitmapFactory.decodeFile returns null for an unreadable image, so a corrupt file falls
        // back just like a missing one.
        return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
    }
}
