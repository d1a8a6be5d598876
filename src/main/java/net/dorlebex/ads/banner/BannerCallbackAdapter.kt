/*
 * Implements the SDK's banner listener by calling the matching DorlebexBannerAdCallback method.
 * Both failure events become onAdFailedToLoad: an error keeps the SDK's description with
 * LOAD_FAILED, and no offers gets a fixed message with NO_OFFERS.
 */
package net.dorlebex.ads.banner

import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener
import com.kpadplayer.sdk.KPError
import net.dorlebex.sdk.DorlebexError

/**
 * Hands the banner's events to the app's DorlebexBannerAdCallback.
 */
class BannerCallbackAdapter(private val callback: DorlebexBannerAdCallback) : DorlebexBannerListener {

    /**
     * The banner counts as shown when its view is added.
     */
    override fun onBannerViewAdded() {
        callback.onAdShown()
    }

    override fun onBannerReady() {
        callback.onAdLoaded()
    }

    override fun onBannerError(errorDescription: String?) {
        callback.onAdFailedToLoad(DorlebexError(KPError.LOAD_FAILED, errorDescription))
    }

    override fun onBannerClose() {
        callback.onAdClosed()
    }

    override fun onBannerNoOffers() {
        callback.onAdFailedToLoad(DorlebexError(KPError.NO_OFFERS, "No ad to show"))
    }
}
