/*
 * Package-private fields that carry the handle's image files to PanelHandle.loadAssets, which
 * tries the layered files first and falls back to the legacy ones.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import java.io.File;

/**
 * The handle's images as cached files; any of them may be null or missing.
 */
public class LocalAssetHelper {

    File legacyBtnCloseAsset;
    File legacyBtnOpenAsset;
    File legacyBtnDefaultOpenSponsoredAsset;
    File openBtnAssetBg;
    File openBtnAssetFrg;
    File closeBtnAssetBg;
    File closeBtnAssetFrg;
}
