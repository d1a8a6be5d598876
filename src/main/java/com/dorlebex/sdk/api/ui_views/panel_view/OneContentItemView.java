/*
 * Builds one pager page for a content item. Any item that is not HTML gets an AssetView filling
 * the page with the item's image file. HTML items start empty and receive the web view through
 * setActiveWebView. A view can have only one parent, so setActiveWebView first detaches the web
 * view from its previous page, and clearActiveWebView removes it only if this page still holds it.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

/**
 * One pager page for one content item: an image item shows its image; an HTML item shows the
 * shared web view while the page is in focus.
 */
public class OneContentItemView extends FrameLayout {

    private HtmlViewWrapper mActiveWebView;

    public OneContentItemView(Context context, ContentItem item) {
        super(context);
        // Every content type other than HTML is treated as an image.
        if (item.getContentType() != ContentType.HTML) {
            AssetView assetView = new AssetView(context);
            addView(assetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            assetView.loadAsset(AssetUtil.getAssetFile(context, item.getImageUrl()), null);
        }
    }

    /**
     * Moves the shared web view here from wherever it is.
     */
    public void setActiveWebView(HtmlViewWrapper webView) {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        mActiveWebView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void clearActiveWebView() {
        // The parent check keeps a page that has since lost the web view to another page from
        // removing it there.
        if (mActiveWebView != null && mActiveWebView.getParent() == this) {
            removeView(mActiveWebView);
        }
        // The reference is dropped either way.
        mActiveWebView = null;
    }
}
