/*
 * Builds HtmlViewWrapper web views in two ways: a fresh one per interstitial, attached at zero
 * size to the activity's content, and one cached wrapper for the SDK's own content, rebuilt
 * whenever a different context asks for it.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;

/**
 * Makes the web views that HTML ads are shown in.
 */
public class HtmlManager {

    /**
     * A web view for an interstitial of the given type, already attached to the activity as a 0x0
     * view so that its page loads while hidden.
     */
    public static HtmlViewWrapper initIntrstDefaultHtmlView(Activity activity, DorlebexInterstitial.AD_TYPE adType) {
        HtmlViewWrapper htmlViewWrapper = new HtmlViewWrapper(activity, true);
        activity.addContentView(htmlViewWrapper, new ViewGroup.LayoutParams(0, 0));
        return htmlViewWrapper;
    }

    private static HtmlViewWrapper sDefaultHtmlView;

    /**
     * The shared web view of the SDK's own HTML content, with the content page from the app
     * properties loaded; it is made anew for another context.
     */
    public static HtmlViewWrapper getDefaultHtmlView(Context context) {
        // Contexts are compared by identity, so each new activity instance gets its own wrapper;
        // one made while no link is stored stays without a page, as later calls with that context
        // return it unchanged.
        if (sDefaultHtmlView == null || sDefaultHtmlView.getContext() != context) {
            sDefaultHtmlView = new HtmlViewWrapper(context, false);
            PropertiesObj properties = ServerConfigStorage.getInstance().loadAppProperties();
            if (properties != null && properties.getDefaultHtmlLink() != null) {
                sDefaultHtmlView.loadHtml(properties.getDefaultHtmlLink());
            }
        }
        return sDefaultHtmlView;
    }
}
