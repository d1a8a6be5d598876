/*
 * Adds no behavior. With only the context constructor, it can be created in code but not inflated
 * from an XML layout.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's WebView; its owner sets the client and settings.
 */
public class DorlebexWebView extends WebView {

    public DorlebexWebView(Context context) {
        super(context);
    }
}
