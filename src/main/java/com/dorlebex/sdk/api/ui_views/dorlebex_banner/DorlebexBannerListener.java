/*
 * Callbacks a host implements to follow one banner: added to the view, ready, failed with a
 * description, closed or without offers.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

/**
 * The host's listener for a banner's life cycle.
 */
public interface DorlebexBannerListener {

    void onBannerViewAdded();

    void onBannerReady();

    void onBannerError(String errorDescription);

    void onBannerClose();

    void onBannerNoOffers();
}
