/*
 * Declares the bridge methods a page's script calls; most parameters are strings, including view
 * indexes, flags as in toggleLoadingState and JSON as in onInitWebViewWithProperties, so
 * implementations parse them. On Android 4.2 and later, an implementing method is reachable from
 * the page only when annotated with @JavascriptInterface.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

/**
 * The calls a page makes on {@code window.DorlebexAndroid}; {@link HtmlViewWrapper} implements them.
 */
public interface HtmlJavaScriptInterafce {

    void onGetAdvertiserId(String value);

    void onViewReady();

    void onViewReady2();

    /**
     * Here the view index is an int, while the impression and conversion events below take it as a
     * string.
     */
    void simulateClick(String contentItem, int viewIndex);

    void onSendImpressionEvent(String ItemID, String ItemName, String AdvertiserID, String viewIndex);

    void onInvokeAboutClick();

    void onInvokeParentalClick();

    void onInvokeCloseClick();

    void toggleWidgetState(boolean state);

    void onInvokeMaximize();

    void onInitWebViewWithProperties(String webViewProperties);

    void onSendConversionEvent(String ItemID, String ItemName, String AdID, String viewIndex, String rewardKey, String rewardValue);

    void onStoreLocalParameter(String key, String value, String storageLifeType);

    void getLocalParameter(String function, String key);

    void onDone();

    void getParentalLockStatus(String function);

    void forwardToGooglePlay(String AdvertiserID, String ItemID, String ExternalItemID, String WidgetType, String StyleID, String ItemIndex);

    void sendEvent(String type, String category, String action, String label, String jsonData);

    void toggleLoadingState(String isLoading);

    void notifyIsVastAdReady(boolean isReady, String properties);

    void notifyIsAdReady(boolean isReady, String properties);

    /**
     * Overload without properties, beside the one above that also takes them.
     */
    void notifyIsVastAdReady(boolean isReady);

    void onRewarded();

    void onRewardedVideoStarted();

    void onAdStateChanged(int state);

    void setDeviceOrientation(int orientation);

    void setBlockClick(boolean blockClick);

    void sendURLEvent(String url);

    void playVideo(String videoUrl);
}
