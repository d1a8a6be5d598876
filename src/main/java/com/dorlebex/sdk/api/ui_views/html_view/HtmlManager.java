package com.dorlebex.sdk.api.ui_views.html_view;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexInterstitial;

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
}
