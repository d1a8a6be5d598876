/*
 * Handles one full-screen custom view at a time. onShowCustomView lays the page's view over the
 * activity's content frame and keeps the callback. onHideCustomView removes the view, clears both
 * fields and then tells the WebView the view is hidden. A show that is refused calls the callback
 * at once, so the page leaves full screen instead of waiting.
 */
package com.dorlebex.sdk.api.ui_views.web_view_clients;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;

/**
 * Chrome client for HTML5 full-screen video: the page's custom view is laid over the activity's
 * content while it plays and removed again when full screen ends.
 */
public class DorlebexWebChromeClient extends WebChromeClient {

    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The activity is found by walking the chain of wrapped contexts.
        Activity activity = findActivity(view.getContext());
        // Only one custom view at a time, and only over an activity.
        if (mCustomView != null || activity == null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view is added last, so it is drawn above the existing content and fills it.
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // Also called when a video ends without having gone full screen; then there is nothing to do.
        if (mCustomView == null) {
            return;
        }
        ViewParent parent = mCustomView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mCustomView);
        }
        mCustomView = null;
        // Both fields are cleared before the callback runs, so an onHideCustomView call reached
        // from inside the callback finds nothing to do.
        CustomViewCallback callback = mCustomViewCallback;
        mCustomViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    private static Activity findActivity(Context context) {
        // A ContextThemeWrapper around an activity is unwrapped once to reach it; an application
        // context ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
