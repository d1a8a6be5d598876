/*
 * Wraps the OMID library's AdSession for a web view in an OMSessionAdapter, which the caller then
 * starts and finishes.
 */
package com.dorlebex.sdk.omid;

import android.webkit.WebView;

import com.iab.omid.library.adsession.AdSession;

/**
 * Creates the Open Measurement sessions of HTML ads.
 */
public class OMServiceImpl {

    /**
     * A shared instance; the class has no fields, so all callers share nothing but this object.
     */
    public static final OMServiceImpl instance = new OMServiceImpl();

    /**
     * A session measuring the ad in this web view, or null without a web view.
     */
    public OMSessionAdapter createSession(WebView webView) {
        return webView != null ? new OMSessionAdapter(AdSession.createAdSession(webView)) : null;
    }
}
