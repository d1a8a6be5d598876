/*
 * Implemented by the app; BannerCallbackAdapter turns the SDK's banner events into these calls.
 */
package net.dorlebex.ads.banner

import net.dorlebex.sdk.DorlebexError

/**
 * A banner's events: loaded, failed to load (an error, or no offers, told apart by the error's
 * code), shown on the screen, closed by its page.
 */
interface DorlebexBannerAdCallback {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: DorlebexError)
    fun onAdShown()
    fun onAdClosed()
}
